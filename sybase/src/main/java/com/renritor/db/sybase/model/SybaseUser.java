/*
 * Models one Sybase login as a read-only object whose fields are filled once, at construction,
 * from a single JDBC result-set row. The data source serves as both its parent and its data
 * source. The @Property getters show the values in a fixed order.
 */
package com.renritor.db.sybase.model;

import java.util.Date;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPSystemObject;
import org.jkiss.dbeaver.model.access.DBAUser;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.meta.PropertyLength;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * SybaseUser
 */
public class SybaseUser implements DBAUser, DBPSystemObject {

    private SybaseDataSource sybaseDataSource;
    private String name;
    private long userId;
    private long failedLoginAttempts;
    private Date passCreationTime;
    private Date lastLoginTime;
    private boolean expPasswordOnLogin;
    private String description;

    /**
     * The name is passed in rather than read from the row. Every other field is read by column
     * name from the current row, so the caller must have the result set positioned on the user's
     * row first.
     */
    SybaseUser(SybaseDataSource sybaseDataSource, String name, JDBCResultSet resultSet) {
        this.sybaseDataSource = sybaseDataSource;
        this.name = name;
        this.userId = JDBCUtils.safeGetLong(resultSet, "user_id");
        this.description = JDBCUtils.safeGetString(resultSet, "remarks");

        this.failedLoginAttempts = JDBCUtils.safeGetLong(resultSet, "failed_login_attempts");
        this.passCreationTime = JDBCUtils.safeGetTimestamp(resultSet, "password_creation_time");
        this.lastLoginTime =  JDBCUtils.safeGetTimestamp(resultSet, "last_login_time");
        this.expPasswordOnLogin = JDBCUtils.safeGetBoolean(resultSet, "expire_password_on_login");
    }

    @Override
    public DBSObject getParentObject()
    {
        return sybaseDataSource;
    }

    @Override
    public DBPDataSource getDataSource()
    {
        return sybaseDataSource;
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public long getUserId() {
        return userId;
    }

    @Property(viewable = true, order = 3)
    public long getFailedLoginAttempts() {
        return failedLoginAttempts;
    }

    @Property(viewable = true, order = 4)
    public Date getPassCreationTime() {
        return passCreationTime;
    }

    @Property(viewable = true, order = 5)
    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    @Property(viewable = true, order = 6)
    public boolean isExpPasswordOnLogin() {
        return expPasswordOnLogin;
    }

    /**
     * Order 100 places the multiline remarks after the numbered fields 1 to 6.
     */
    @Property(viewable = true, length = PropertyLength.MULTILINE, order = 100)
    public String getDescription() {
        return description;
    }

    /**
     * Returns true because each instance is built from a row already stored in the database.
     */
    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * For example, "SYS" and "SYS_ADMIN" count as system users, while "SYSADMIN" does not. A null
     * name would throw NullPointerException here.
     */
    @Override
    public boolean isSystem() {
        return name.startsWith("SYS_") || "SYS".equals(name);
    }

}
