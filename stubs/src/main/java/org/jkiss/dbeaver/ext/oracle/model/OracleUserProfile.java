// Stand-in for the host platform: an Oracle profile (a PROFILE of DBA_PROFILES).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Keeps only a name and whether it was read from a row, unlike the real class, which also reads
 * the profile's resource limits.
 */
public class OracleUserProfile implements DBSObject {

    private final OracleDataSource dataSource;
    private final boolean persisted;
    private String name;

    public OracleUserProfile(OracleDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
        this.persisted = false;
    }

    public OracleUserProfile(OracleDataSource dataSource, ResultSet dbResult) {
        this.dataSource = dataSource;
        this.name = JDBCUtils.safeGetString(dbResult, "PROFILE");
        this.persisted = true;
    }

    public void setName(String name) {
        this.name = name;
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
        return persisted;
    }
}
