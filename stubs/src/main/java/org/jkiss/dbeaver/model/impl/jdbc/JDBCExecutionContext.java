// Stand-in for the host platform: an execution context over the data source's connection.
package org.jkiss.dbeaver.model.impl.jdbc;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCExecutionContext implements DBCExecutionContext {

    private final JDBCDataSource dataSource;

    public JDBCExecutionContext(JDBCDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public JDBCDataSource getDataSource() {
        return dataSource;
    }

    public boolean isConnected() {
        return dataSource.getContainer().getDataSource() == dataSource;
    }

    /** The stand-in's contexts share the data source's one connection: nothing to reopen. */
    public void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) {
    }

    public java.sql.Connection getConnection(DBRProgressMonitor monitor) {
        return dataSource.getJdbcConnection();
    }

    /** The connection; with forceOpen false, none when the data source is no longer connected. */
    public java.sql.Connection getConnection(DBRProgressMonitor monitor, boolean forceOpen) {
        return forceOpen || isConnected() ? dataSource.getJdbcConnection() : null;
    }
}
