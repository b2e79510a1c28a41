/*
 * Table that also owns its privileges. getPrivileges fills a list on first use by querying
 * SYS.SYSTABLEPERM joined to SYS.SYSTAB for this table's schema id and name, building one
 * SybaseTablePrivilege per row. The list is kept until refreshObject clears it, after which the
 * next call queries again.
 */
package com.renritor.db.sybase.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericSchema;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericTable;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAPrivilege;
import org.jkiss.dbeaver.model.access.DBAPrivilegeOwner;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class SybaseTable extends SQLServerGenericTable implements DBAPrivilegeOwner {

    /**
     * Shared by both getPrivileges overloads; each returns this same mutable list.
     */
    private List<SybaseTablePrivilege> privileges = new ArrayList<>();

    SybaseTable(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
    }

    @Association
    @NotNull
    @Override
    public Collection<? extends DBAPrivilege> getPrivileges(@NotNull DBRProgressMonitor monitor, boolean includeNestedObjects) throws DBException {
        // Loading runs whenever the list is empty, so a table with no privilege rows queries the
        // database on every call. includeNestedObjects is not used.
        if (CommonUtils.isEmpty(privileges)) {
            loadPrivileges(monitor);
        }
        return privileges;
    }

    @Association
    public Collection<SybaseTablePrivilege> getPrivileges(@NotNull DBRProgressMonitor monitor) throws DBException {
        if (CommonUtils.isEmpty(privileges)) {
            loadPrivileges(monitor);
        }
        return privileges;
    }

    @Override
    public SQLServerGenericSchema getSchema() {
        return (SQLServerGenericSchema) super.getSchema();
    }

    private List<SybaseTablePrivilege> loadPrivileges(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The creator column is matched against the schema id, and table_name against this table's
        // name.
        String sql = "SELECT s.* from SYS.SYSTABLEPERM s LEFT JOIN SYS.SYSTAB t ON s.stable_id = t.table_id WHERE creator = ? and table_name = ?";
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Load privileges")) {
            try (JDBCPreparedStatement dbStat = session.prepareStatement(sql)) {
                // getSchema casts the parent to SQLServerGenericSchema, so any other parent type
                // fails with ClassCastException here.
                dbStat.setLong(1, this.getSchema().getSchemaId());
                dbStat.setString(2, this.getName());
                try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.next()) {
                        SybaseTablePrivilege privilege = new SybaseTablePrivilege(this, dbResult);
                        // Rows are appended to the existing list without clearing it, which is why
                        // callers load only when the list is empty.
                        this.privileges.add(privilege);
                    }
                    return this.privileges;
                }
            }
        } catch (SQLException ex) {
            // SQL errors are wrapped in DBDatabaseException for this table's data source.
            throw new DBDatabaseException(ex, getDataSource());
        }
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing the list first makes the next getPrivileges call reload from the database.
        privileges.clear();
        return super.refreshObject(monitor);
    }

}
