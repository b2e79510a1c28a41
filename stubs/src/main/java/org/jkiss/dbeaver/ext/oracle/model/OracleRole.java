// Stand-in for the host platform: an Oracle role (a row of DBA_ROLES).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;

public class OracleRole extends OracleGrantee {

    private final String authenticationType;

    public OracleRole(OracleDataSource dataSource, ResultSet dbResult) {
        super(dataSource, JDBCUtils.safeGetString(dbResult, "ROLE"));
        this.authenticationType = JDBCUtils.safeGetString(dbResult, "AUTHENTICATION_TYPE");
    }

    /** A role that a user can have enabled by default: one without a password, or with one, not one an application enables. */
    public boolean isDefaultRoleAllowed() {
        return "NONE".equals(authenticationType) || "PASSWORD".equals(authenticationType);
    }
}
