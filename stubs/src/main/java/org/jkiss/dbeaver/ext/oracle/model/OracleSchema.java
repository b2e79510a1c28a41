// Stand-in for the host platform: an Oracle schema (a user that owns tables) and its tables.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class OracleSchema implements DBSObject {

    private final OracleDataSource dataSource;
    private final String name;
    private final OracleCatalogCache<OracleSchema, OracleTable> tableCache = new OracleCatalogCache<>(
        "SELECT t.TABLE_NAME, p.PARTITIONING_TYPE, p.SUBPARTITIONING_TYPE, p.\"INTERVAL\" FROM ALL_TABLES t"
            + " LEFT JOIN ALL_PART_TABLES p ON p.OWNER = t.OWNER AND p.TABLE_NAME = t.TABLE_NAME WHERE t.OWNER = ?",
        "t.TABLE_NAME", "t.TABLE_NAME", schema -> List.of(schema.getName()),
        (schema, row) -> createTableImpl(new VoidProgressMonitor(), schema, row));

    public OracleSchema(OracleDataSource dataSource, ResultSet dbResult) {
        this.dataSource = dataSource;
        this.name = JDBCUtils.safeGetString(dbResult, "USERNAME");
    }

    public OracleTable createTableImpl(DBRProgressMonitor monitor, OracleSchema owner, JDBCResultSet dbResult) {
        return new OracleTable(monitor, owner, dbResult);
    }

    @Association
    @SuppressWarnings("unchecked")
    public <T extends OracleTable> Collection<T> getTables(DBRProgressMonitor monitor) throws DBException {
        return (Collection<T>) tableCache.getAllObjects(monitor, this);
    }

    public OracleCatalogCache<OracleSchema, OracleTable> getTableCache() {
        return tableCache;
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
    public OracleDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
