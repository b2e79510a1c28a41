// Stand-in for the host platform: a role granted to a grantee (a row of DBA_ROLE_PRIVS).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class OraclePrivRole implements DBSObject {

    private final OracleGrantee grantee;
    private final String name;
    private final boolean adminOption;
    private final boolean defaultRole;

    public OraclePrivRole(OracleGrantee grantee, ResultSet dbResult) {
        this.grantee = grantee;
        this.name = JDBCUtils.safeGetString(dbResult, "GRANTED_ROLE");
        this.adminOption = "YES".equals(JDBCUtils.safeGetString(dbResult, "ADMIN_OPTION"));
        this.defaultRole = "YES".equals(JDBCUtils.safeGetString(dbResult, "DEFAULT_ROLE"));
    }

    public boolean isAdminOption() {
        return adminOption;
    }

    public boolean isDefaultRole() {
        return defaultRole;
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
        return grantee;
    }

    @Override
    public OracleDataSource getDataSource() {
        return grantee.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
