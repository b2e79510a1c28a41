// Stand-in for the host platform: a PostgreSQL database; its schemas come from pg_namespace.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class PostgreDatabase implements DBSObject {

    private final PostgreDataSource dataSource;
    private final String name;
    private List<PostgreSchema> schemas;

    public PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, ResultSet dbResult) throws DBException {
        this.dataSource = dataSource;
        try {
            this.name = dbResult.getString("datname");
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, String name) throws DBException {
        this.dataSource = dataSource;
        this.name = name;
    }

    public PostgreDatabase(DBRProgressMonitor monitor, PostgreDataSource dataSource, String name, PostgreRole owner,
                           String templateName, PostgreTablespace tablespace, PostgreCharset encoding) throws DBException {
        // Drops owner, templateName, tablespace and encoding, which the real class keeps for its
        // CREATE DATABASE statement.
        this(monitor, dataSource, name);
    }

    /** The schemas, read over the connection for the database it is open on; none for the others. */
    @Association
    public List<PostgreSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        if (schemas == null) {
            List<PostgreSchema> result = new ArrayList<>();
            // Every database but the one the connection is open on gets an empty list here; the
            // real class reads each database's schemas over its own connection.
            if (name.equals(dataSource.getActiveDatabaseName())) {
                try (JDBCSession session = dataSource.openSession(monitor, "Read schemas");
                     JDBCStatement dbStat = session.createStatement();
                     JDBCResultSet dbResult = dbStat.executeQuery("SELECT oid, nspname FROM pg_catalog.pg_namespace ORDER BY nspname")) {
                    while (dbResult.next()) {
                        result.add(createSchemaImpl(this, dbResult.getString("nspname"), dbResult));
                    }
                } catch (SQLException e) {
                    throw new DBException(e.getMessage(), e);
                }
            }
            schemas = result;
        }
        return schemas;
    }

    public PostgreSchema createSchemaImpl(PostgreDatabase database, String name, JDBCResultSet dbResult) throws SQLException {
        return new PostgreSchema(database, name, dbResult);
    }

    public PostgreSchema createSchemaImpl(PostgreDatabase database, String name, PostgreRole owner) {
        return new PostgreSchema(database, name, owner);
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
    public PostgreDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
