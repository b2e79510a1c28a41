// Stand-in for the host platform: a hook run around opening a JDBC connection (found as an adapter of the data source).
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;
import java.util.Properties;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface JDBCConnectionConfigurer {

    void beforeConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo, Properties connectProps) throws DBCException;

    void afterConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo, Properties connectProps, Connection connection, Throwable error);
}
