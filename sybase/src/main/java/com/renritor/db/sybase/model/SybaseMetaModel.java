/*
 * Reads SQL Anywhere catalog metadata for the generic model. Schema creation looks up the owning
 * user's id by name. The table factory hands each metadata row to SybaseTable. Procedures and
 * sequences are loaded by owner name through the shared private read helper. That helper opens a
 * session on the container's data source, binds the container's name as the only parameter, and
 * passes each row to a callback that appends to the caller's list. SQL failures become
 * DBDatabaseException.
 */
package com.renritor.db.sybase.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericSchema;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/**
 * Meta model of SQL Anywhere: a schema is a user (its id is the user id that owns the objects),
 * tables are SybaseTable, and procedures and sequences are read from SYS.SYSPROCEDURE and
 * SYS.SYSSEQUENCE.
 */
public class SybaseMetaModel extends GenericMetaModel {

    @Override
    public SQLServerGenericSchema createSchemaImpl(GenericDataSource dataSource, GenericCatalog catalog, String schemaName)
            throws DBException {
        // No monitor is passed to this factory, so a VoidProgressMonitor is used.
        // Try-with-resources closes the session and statement even when the lookup throws.
        try (JDBCSession session = dataSource.openSession(new VoidProgressMonitor(), "Read schema id");
             JDBCPreparedStatement dbStat = session.prepareStatement("SELECT user_id FROM SYS.SYSUSER WHERE user_name = ?")) {
            dbStat.setString(1, schemaName);
            try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                // When no SYS.SYSUSER row has this name, the schema is still created, with id -1.
                // When several rows match, only the first row's user_id is used.
                return new SQLServerGenericSchema(dataSource, schemaName, dbResult.next() ? dbResult.getLong(1) : -1);
            }
        } catch (SQLException e) {
            // SQL failures are rethrown as a DBException that is tied to this data source.
            throw new DBDatabaseException(e, dataSource);
        }
    }

    @Override
    public GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType,
            JDBCResultSet dbResult) {
        // The current metadata row is handed to SybaseTable's constructor together with the name
        // and type.
        return new SybaseTable(container, tableName, tableType, dbResult);
    }

    @Override
    public List<SybaseProcedure> loadProcedures(DBRProgressMonitor monitor, GenericStructContainer container) throws DBException {
        List<SybaseProcedure> procedures = new ArrayList<>();
        // The join keeps only procedures whose creator's user_name equals the container name.
        // ORDER BY returns them sorted by proc_name. The full proc_defn text becomes the
        // procedure's source.
        read(monitor, container, "SELECT p.proc_name, p.proc_defn FROM SYS.SYSPROCEDURE p"
                + " JOIN SYS.SYSUSER u ON p.creator = u.user_id WHERE u.user_name = ? ORDER BY p.proc_name", dbResult -> {
            SybaseProcedure procedure = new SybaseProcedure(container, JDBCUtils.safeGetString(dbResult, "proc_name"));
            procedure.setSource(JDBCUtils.safeGetString(dbResult, "proc_defn"));
            // Marks the procedure as one that already exists in the database, not a new unsaved
            // object.
            procedure.setPersisted(true);
            procedures.add(procedure);
        });
        return procedures;
    }

    @Override
    public List<SybaseSequence> loadSequences(DBRProgressMonitor monitor, GenericStructContainer container) throws DBException {
        List<SybaseSequence> sequences = new ArrayList<>();
        // The LEFT JOIN keeps sequences that have no SYS.SYSREMARK row; for those, remarks reads
        // as null. The full row is also passed to SybaseSequence alongside the extracted values.
        read(monitor, container, "SELECT s.*, r.remarks FROM SYS.SYSSEQUENCE s JOIN SYS.SYSUSER u ON s.owner = u.user_id"
                + " LEFT JOIN SYS.SYSREMARK r ON s.object_id = r.object_id WHERE u.user_name = ? ORDER BY s.sequence_name",
            dbResult -> sequences.add(new SybaseSequence(container, JDBCUtils.safeGetString(dbResult, "sequence_name"),
                JDBCUtils.safeGetString(dbResult, "remarks"), null,
                JDBCUtils.safeGetLong(dbResult, "min_value"), JDBCUtils.safeGetLong(dbResult, "max_value"),
                JDBCUtils.safeGetLong(dbResult, "increment_by"), dbResult)));
        return sequences;
    }

    /**
     * Row callback for read. Unlike Consumer, it may throw SQLException, which read then converts.
     */
    private interface RowReader {
        void read(JDBCResultSet dbResult) throws SQLException;
    }

    /** Runs the query with the container's name as its one parameter, and reads each row. */
    private static void read(DBRProgressMonitor monitor, GenericStructContainer container, String sql, RowReader reader)
            throws DBException {
        try (JDBCSession session = container.getDataSource().openSession(monitor, "Read " + container.getName());
             JDBCPreparedStatement dbStat = session.prepareStatement(sql)) {
            // Each query passed in by this class has exactly one placeholder, which is the owner's
            // user name.
            dbStat.setString(1, container.getName());
            try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                // An empty result simply leaves the caller's list empty.
                while (dbResult.next()) {
                    reader.read(dbResult);
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, container.getDataSource());
        }
    }
}
