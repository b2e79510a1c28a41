// Stand-in for the host platform: makes the host's objects over a driver's JDBC objects.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;

public interface JDBCFactory {

    JDBCResultSetMetaData createResultSetMetaData(JDBCResultSet resultSet) throws SQLException;
}
