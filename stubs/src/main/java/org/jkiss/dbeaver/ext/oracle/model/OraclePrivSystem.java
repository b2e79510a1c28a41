// Stand-in for the host platform: a system privilege granted to a grantee (a row of DBA_SYS_PRIVS).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class OraclePrivSystem implements DBSObject {

    private final OracleGrantee grantee;
    private final String name;
    private final boolean adminOption;

    public OraclePrivSystem(OracleGrantee grantee, ResultSet dbResult) {
        this.grantee = grantee;
        this.name = JDBCUtils.safeGetString(dbResult, "PRIVILEGE");
        this.adminOption = "YES".equals(JDBCUtils.safeGetString(dbResult, "ADMIN_OPTION"));
    }

    public boolean isAdminOption() {
        return adminOption;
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
