// Stand-in for the host platform: a statement of a session over the driver's own statement.
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCWrapper;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCStatementImpl<STATEMENT extends Statement> implements JDBCStatement {

    private final JDBCConnectionImpl connection;
    protected final STATEMENT original;

    public JDBCStatementImpl(JDBCConnectionImpl connection, STATEMENT original) {
        this.connection = connection;
        this.original = original;
    }

    public STATEMENT getOriginal() {
        return original;
    }

    @Override
    public JDBCResultSet executeQuery(String sql) throws SQLException {
        return JDBCWrapper.wrapOwned(JDBCResultSet.class, original.executeQuery(sql), this);
    }

    @Override
    public JDBCResultSet getResultSet() throws SQLException {
        ResultSet resultSet = original.getResultSet();
        return resultSet == null ? null : JDBCWrapper.wrapOwned(JDBCResultSet.class, resultSet, this);
    }

    /** The session that made the statement. */
    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public boolean execute(String sql, String[] arg1) throws SQLException {
        return original.execute(sql, arg1);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return original.execute(sql);
    }

    @Override
    public boolean execute(String sql, int[] arg1) throws SQLException {
        return original.execute(sql, arg1);
    }

    @Override
    public boolean execute(String sql, int arg1) throws SQLException {
        return original.execute(sql, arg1);
    }

    @Override
    public void close() throws SQLException {
        original.close();
    }

    @Override
    public void cancel() throws SQLException {
        original.cancel();
    }

    /** Cancels the statement running in another thread through its data source. */
    @Override
    public void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException {
        connection.getExecutionContext().getDataSource().cancelStatementExecute(monitor, this);
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        original.addBatch(sql);
    }

    @Override
    public int executeUpdate(String sql, int[] arg1) throws SQLException {
        return original.executeUpdate(sql, arg1);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return original.executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, String[] arg1) throws SQLException {
        return original.executeUpdate(sql, arg1);
    }

    @Override
    public int executeUpdate(String sql, int arg1) throws SQLException {
        return original.executeUpdate(sql, arg1);
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return original.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int maxFieldSize) throws SQLException {
        original.setMaxFieldSize(maxFieldSize);
    }

    @Override
    public int getMaxRows() throws SQLException {
        return original.getMaxRows();
    }

    @Override
    public void setMaxRows(int maxRows) throws SQLException {
        original.setMaxRows(maxRows);
    }

    @Override
    public void setEscapeProcessing(boolean escapeProcessing) throws SQLException {
        original.setEscapeProcessing(escapeProcessing);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return original.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int queryTimeout) throws SQLException {
        original.setQueryTimeout(queryTimeout);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return original.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        original.clearWarnings();
    }

    @Override
    public void setCursorName(String cursorName) throws SQLException {
        original.setCursorName(cursorName);
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return original.getUpdateCount();
    }

    @Override
    public boolean getMoreResults(int value) throws SQLException {
        return original.getMoreResults(value);
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return original.getMoreResults();
    }

    @Override
    public void setFetchDirection(int fetchDirection) throws SQLException {
        original.setFetchDirection(fetchDirection);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return original.getFetchDirection();
    }

    @Override
    public void setFetchSize(int fetchSize) throws SQLException {
        original.setFetchSize(fetchSize);
    }

    @Override
    public int getFetchSize() throws SQLException {
        return original.getFetchSize();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return original.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return original.getResultSetType();
    }

    @Override
    public void clearBatch() throws SQLException {
        original.clearBatch();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return original.executeBatch();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return original.getGeneratedKeys();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return original.getResultSetHoldability();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return original.isClosed();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        original.setPoolable(poolable);
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return original.isPoolable();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        original.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return original.isCloseOnCompletion();
    }

    @Override
    public <T> T unwrap(Class<T> value) throws SQLException {
        return original.unwrap(value);
    }

    @Override
    public boolean isWrapperFor(Class<?> value) throws SQLException {
        return original.isWrapperFor(value);
    }
}
