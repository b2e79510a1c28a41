// Stand-in for the host platform: a java.sql.Statement whose results are JDBCResultSets.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

import org.jkiss.dbeaver.model.runtime.DBRBlockingObject;

public interface JDBCStatement extends Statement, DBRBlockingObject {

    @Override
    JDBCResultSet executeQuery(String sql) throws SQLException;

    @Override
    JDBCResultSet getResultSet() throws SQLException;
}
