/*
 * Holds a user being set up on a Netezza data source, with name and password set after
 * construction. getName returns the user name, the data source is both parent and data source, and
 * isPersisted always reports false.
 */
package com.renritor.db.netezza.model;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.access.DBAUser;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A Netezza user, with the name and password it is created with.
 */
public class NetezzaUser implements DBAUser {

    private final NetezzaDataSourceExt dataSource;
    /**
     * Both start null until the setters run, so getName is null for a new user.
     */
    private String userName;
    private String userPassword;

    public NetezzaUser(NetezzaDataSourceExt dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Order 2 lists the password after the name, which is order 1.
     */
    @Property(order = 2)
    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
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
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return false;
    }
}
