// Stand-in for the host platform: an Oracle user (a row of DBA_USERS), with the values its editor sets.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;

public class OracleUser extends OracleGrantee {

    private final boolean persisted;
    private boolean locked;
    private String password;

    /** A user read from the row, or a new one when the row is null. */
    public OracleUser(OracleDataSource dataSource, ResultSet dbResult) {
        super(dataSource, dbResult == null ? null : JDBCUtils.safeGetString(dbResult, "USERNAME"));
        this.persisted = dbResult != null;
        this.locked = dbResult != null && String.valueOf(JDBCUtils.safeGetString(dbResult, "ACCOUNT_STATUS")).contains("LOCKED");
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The password typed again; the manager compares the two. */
    public void setConfirmPassword(String confirmPassword) {
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }
}
