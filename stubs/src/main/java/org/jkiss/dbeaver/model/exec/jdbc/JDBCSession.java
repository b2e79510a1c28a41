// Stand-in for the host platform: a session over the data source's java.sql.Connection.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.DBCSession;

public interface JDBCSession extends DBCSession, Connection {

    @Override
    JDBCStatement createStatement() throws SQLException;

    @Override
    JDBCPreparedStatement prepareStatement(String sql) throws SQLException;

    @Override
    JDBCCallableStatement prepareCall(String sql) throws SQLException;

    @Override
    JDBCDatabaseMetaData getMetaData() throws SQLException;

    /** The driver's own connection. */
    Connection getOriginal();

    /** Ends the session; the connection stays open for the data source. */
    @Override
    void close();
}
