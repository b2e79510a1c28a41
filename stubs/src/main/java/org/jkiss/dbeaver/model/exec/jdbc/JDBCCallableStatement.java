// Stand-in for the host platform: a java.sql.CallableStatement of a JDBC session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.CallableStatement;

public interface JDBCCallableStatement extends CallableStatement, JDBCPreparedStatement {
}
