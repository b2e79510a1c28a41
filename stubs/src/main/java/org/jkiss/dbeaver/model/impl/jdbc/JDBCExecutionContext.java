// Stand-in for the host platform: where JDBC statements run, over one java.sql.Connection.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface JDBCExecutionContext extends DBCExecutionContext {

    Connection getConnection(DBRProgressMonitor monitor) throws SQLException;
}
