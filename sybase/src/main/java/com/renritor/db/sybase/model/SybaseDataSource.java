/*
 * Sybase data source built on the SQL Server generic data source with a SybaseMetaModel, plus a
 * lazily filled user cache. getUsers and getUser both go through UserCache. UserCache reads
 * SYS.SYSUSER joined with SYS.SYSREMARK for remarks and builds one SybaseUser per row.
 */
package com.renritor.db.sybase.model;

import java.sql.SQLException;
import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCObjectLookupCache;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class SybaseDataSource extends SQLServerGenericDataSource {

    /**
     * One cache per data source, shared by all user lookups, including the grantee and grantor
     * lookups made by table privileges.
     */
    private final UserCache userCache = new UserCache();

    public SybaseDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container)
            throws DBException {
        super(monitor, container, new SybaseMetaModel());
    }

    @Association
    public Collection<SybaseUser> getUsers(DBRProgressMonitor monitor) throws DBException {
        return userCache.getAllObjects(monitor, this);
    }

    @Association
    public SybaseUser getUser(DBRProgressMonitor monitor, String name)
            throws DBException {
        return userCache.getObject(monitor, this, name);
    }

    private class UserCache extends JDBCObjectLookupCache<SybaseDataSource, SybaseUser> {

        @Override
        public JDBCStatement prepareLookupStatement(JDBCSession session,
                                                    SybaseDataSource sybaseDataSource, SybaseUser object,
                                                    String objectName) throws SQLException {
            // The WHERE filter is added only when a user object or name is given, and the bind
            // below uses the same condition, so the placeholder and its value always appear
            // together. With neither given, every user is read, sorted by user_name. When both are
            // set, the object's name takes precedence over objectName.
            String sql = "SELECT u.*, r.remarks" +
                    " FROM SYS.SYSUSER u" +
                    " LEFT JOIN SYS.SYSREMARK r ON u.object_id = r.object_id" + (object == null && objectName == null ? "" : " WHERE user_name = ?") +
                    " ORDER BY user_name";
            JDBCPreparedStatement statement = session.prepareStatement(sql);
            if (object != null || objectName != null) {
                statement.setString(1, object != null ? object.getName() : objectName);
            }
            return statement;
        }

        @Override
        protected SybaseUser fetchObject(JDBCSession session,
                                         SybaseDataSource sybaseDataSource, JDBCResultSet resultSet)
                throws SQLException, DBException {
            // A row with a null or empty user_name yields null instead of a user object.
            final String userName = JDBCUtils.safeGetString(resultSet, "user_name");
            if (CommonUtils.isNotEmpty(userName)) {
                return new SybaseUser(sybaseDataSource, userName, resultSet);
            } else {
                return null;
            }
        }
    }

}
