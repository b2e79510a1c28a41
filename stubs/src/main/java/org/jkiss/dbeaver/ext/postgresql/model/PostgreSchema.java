// Stand-in for the host platform: a PostgreSQL schema (a row of pg_namespace).
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class PostgreSchema implements DBSObject {

    private final PostgreDatabase database;
    protected String name;
    private long oid;

    public PostgreSchema(PostgreDatabase database, String name, ResultSet dbResult) throws SQLException {
        this.database = database;
        this.name = name;
        this.oid = dbResult.getLong("oid");
    }

    /**
     * Drops the owner and still counts as saved, while the real class keeps the owner and marks a
     * new schema unsaved.
     */
    public PostgreSchema(PostgreDatabase database, String name, PostgreRole owner) {
        this.database = database;
        this.name = name;
    }

    public long getObjectId() {
        return oid;
    }

    public PostgreDatabase getDatabase() {
        return database;
    }

    /** The catalogs (pg_catalog, pg_toast, pg_temp_N…) and information_schema. */
    public boolean isSystem() {
        return name.startsWith("pg_") || name.equals("information_schema");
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
        return database;
    }

    @Override
    public PostgreDataSource getDataSource() {
        return database.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
