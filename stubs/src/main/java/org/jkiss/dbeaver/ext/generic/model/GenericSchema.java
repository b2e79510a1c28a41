// Stand-in for the host platform: a schema of a generic data source; its tables come from the
// meta model's table query, or else from DatabaseMetaData, and are made by the meta model.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCWrapper;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSSchema;

public class GenericSchema implements GenericStructContainer, DBSSchema, DBPSystemObject {

    private static final String[] TABLE_TYPES = {"TABLE", "BASE TABLE", "VIEW"};

    private final GenericDataSource dataSource;
    private final String name;
    private List<GenericTableBase> tables;
    private List<? extends GenericProcedure> procedures;
    private List<? extends GenericSequence> sequences;

    public GenericSchema(GenericDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    public GenericSchema(GenericDataSource dataSource, GenericCatalog catalog, String name) {
        // This stub drops the catalog; the real schema keeps it as its parent.
        this(dataSource, name);
    }

    @Association
    public List<GenericTableBase> getTables(DBRProgressMonitor monitor) throws DBException {
        if (tables == null) {
            GenericMetaModel metaModel = dataSource.getMetaModel();
            List<GenericTableBase> result = new ArrayList<>();
            try (JDBCSession session = dataSource.openSession(monitor, "Read tables");
                 JDBCStatement dbStat = metaModel.prepareTableLoadStatement(session, this);
                 ResultSet dbResult = dbStat instanceof JDBCPreparedStatement prepared ? prepared.executeQuery()
                     : session.getMetaData().getTables(null, name, "%", TABLE_TYPES)) {
                JDBCResultSet row = JDBCWrapper.wrap(JDBCResultSet.class, dbResult);
                while (dbResult.next()) {
                    result.add(metaModel.createTableOrViewImpl(this, JDBCUtils.safeGetString(row, metaModel.getCatalogColumnName("TABLE_NAME")),
                        JDBCUtils.safeGetString(row, metaModel.getCatalogColumnName("TABLE_TYPE")), row));
                }
            } catch (SQLException e) {
                throw new DBException(e.getMessage(), e);
            }
            tables = result;
        }
        return tables;
    }

    @Override
    public List<GenericTableBase> getChildren(DBRProgressMonitor monitor) throws DBException {
        return getTables(monitor);
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return DBUtils.findObject(getTables(monitor), childName);
    }

    @Association
    public List<? extends GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        if (procedures == null) {
            procedures = dataSource.getMetaModel().loadProcedures(monitor, this);
        }
        return procedures;
    }

    @Association
    public List<? extends GenericSequence> getSequences(DBRProgressMonitor monitor) throws DBException {
        if (sequences == null) {
            sequences = dataSource.getMetaModel().loadSequences(monitor, this);
        }
        return sequences;
    }

    /** The database's own catalog schemas. */
    @Override
    public boolean isSystem() {
        return name.equalsIgnoreCase("INFORMATION_SCHEMA") || name.toUpperCase().startsWith("SYS");
    }

    @Override
    public GenericSchema getSchema() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) {
        return GenericTableBase.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        getChildren(monitor);
    }
}
