// Stand-in for the host platform: a java.sql.PreparedStatement whose results are JDBCResultSets.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface JDBCPreparedStatement extends PreparedStatement, JDBCStatement {

    @Override
    JDBCResultSet executeQuery() throws SQLException;
}
