// Stand-in for the host platform: a session (a java.sql.Connection) over the connection of an
// execution context. Its statements are made by the create*Impl methods; closing it leaves the
// context's connection open.
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCCallableStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCObjectSupplier;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCWrapper;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCConnectionImpl implements JDBCSession {

    private final JDBCExecutionContext context;
    private final DBRProgressMonitor monitor;

    /**
     * The purpose and title are dropped in this stub, whereas the platform's session keeps them
     * along with its context and monitor.
     */
    public JDBCConnectionImpl(JDBCExecutionContext context, DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String title) {
        this.context = context;
        this.monitor = monitor;
    }

    @Override
    public Connection getOriginal() {
        return context.getConnection(monitor);
    }

    @Override
    public JDBCExecutionContext getExecutionContext() {
        return context;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable,
                                         boolean returnGeneratedKeys) throws DBCException {
        // In this stub the call always throws, whatever the type and query; the platform's session
        // instead makes a plain, prepared or callable statement for the given statement type and
        // query.
        throw new DBCException("The stand-in's JDBC sessions make java.sql statements only");
    }

    protected JDBCStatement createStatementImpl(JDBCObjectSupplier<Statement> original) throws SQLException {
        return new JDBCStatementImpl<>(this, original.get());
    }

    /**
     * The sql argument is not kept in this stub, whereas the platform's prepared statement keeps
     * the query text it was made from.
     */
    protected JDBCPreparedStatement createPreparedStatementImpl(JDBCObjectSupplier<PreparedStatement> original, String sql) throws SQLException {
        return JDBCWrapper.wrapOwned(JDBCPreparedStatement.class, original.get(), this);
    }

    protected JDBCCallableStatement createCallableStatementImpl(JDBCObjectSupplier<CallableStatement> original, String sql) throws SQLException {
        return JDBCWrapper.wrapOwned(JDBCCallableStatement.class, original.get(), this);
    }

    @Override
    public JDBCStatement createStatement() throws SQLException {
        return createStatementImpl(() -> getOriginal().createStatement());
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatementImpl(() -> getOriginal().createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return createStatementImpl(() -> getOriginal().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public JDBCPreparedStatement prepareStatement(String sql) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql), sql);
    }

    @Override
    public JDBCCallableStatement prepareCall(String sql) throws SQLException {
        return createCallableStatementImpl(() -> getOriginal().prepareCall(sql), sql);
    }

    /** The connection stays open for its context. */
    @Override
    public void close() {
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        getOriginal().setReadOnly(readOnly);
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return getOriginal().isReadOnly();
    }

    @Override
    public void commit() throws SQLException {
        getOriginal().commit();
    }

    @Override
    public boolean isValid(int value) throws SQLException {
        return getOriginal().isValid(value);
    }

    @Override
    public void abort(Executor value) throws SQLException {
        getOriginal().abort(value);
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return getOriginal().nativeSQL(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] arg1) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql, arg1), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] arg1) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql, arg1), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int arg1) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql, arg1), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int arg1, int arg2, int arg3) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql, arg1, arg2, arg3), sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int arg1, int arg2) throws SQLException {
        return createPreparedStatementImpl(() -> getOriginal().prepareStatement(sql, arg1, arg2), sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int arg1, int arg2) throws SQLException {
        return createCallableStatementImpl(() -> getOriginal().prepareCall(sql, arg1, arg2), sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int arg1, int arg2, int arg3) throws SQLException {
        return createCallableStatementImpl(() -> getOriginal().prepareCall(sql, arg1, arg2, arg3), sql);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        getOriginal().setAutoCommit(autoCommit);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return getOriginal().getAutoCommit();
    }

    @Override
    public void rollback() throws SQLException {
        getOriginal().rollback();
    }

    @Override
    public void rollback(Savepoint value) throws SQLException {
        getOriginal().rollback(value);
    }

    @Override
    public boolean isClosed() throws SQLException {
        return getOriginal().isClosed();
    }

    @Override
    public JDBCDatabaseMetaData getMetaData() throws SQLException {
        return JDBCWrapper.wrap(JDBCDatabaseMetaData.class, getOriginal().getMetaData());
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        getOriginal().setCatalog(catalog);
    }

    @Override
    public String getCatalog() throws SQLException {
        return getOriginal().getCatalog();
    }

    @Override
    public void setTransactionIsolation(int transactionIsolation) throws SQLException {
        getOriginal().setTransactionIsolation(transactionIsolation);
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return getOriginal().getTransactionIsolation();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return getOriginal().getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        getOriginal().clearWarnings();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return getOriginal().getTypeMap();
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
        getOriginal().setTypeMap(typeMap);
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        getOriginal().setHoldability(holdability);
    }

    @Override
    public int getHoldability() throws SQLException {
        return getOriginal().getHoldability();
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return getOriginal().setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String savepoint) throws SQLException {
        return getOriginal().setSavepoint(savepoint);
    }

    @Override
    public void releaseSavepoint(Savepoint value) throws SQLException {
        getOriginal().releaseSavepoint(value);
    }

    @Override
    public Clob createClob() throws SQLException {
        return getOriginal().createClob();
    }

    @Override
    public Blob createBlob() throws SQLException {
        return getOriginal().createBlob();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return getOriginal().createNClob();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return getOriginal().createSQLXML();
    }

    @Override
    public void setClientInfo(Properties clientInfo) throws SQLClientInfoException {
        getOriginal().setClientInfo(clientInfo);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        getOriginal().setClientInfo(name, value);
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return getOriginal().getClientInfo();
    }

    @Override
    public String getClientInfo(String value) throws SQLException {
        return getOriginal().getClientInfo(value);
    }

    @Override
    public Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        return getOriginal().createArrayOf(arg0, arg1);
    }

    @Override
    public Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        return getOriginal().createStruct(arg0, arg1);
    }

    @Override
    public void setSchema(String schema) throws SQLException {
        getOriginal().setSchema(schema);
    }

    @Override
    public String getSchema() throws SQLException {
        return getOriginal().getSchema();
    }

    @Override
    public void setNetworkTimeout(Executor arg0, int arg1) throws SQLException {
        getOriginal().setNetworkTimeout(arg0, arg1);
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return getOriginal().getNetworkTimeout();
    }

    @Override
    public <T> T unwrap(Class<T> value) throws SQLException {
        return getOriginal().unwrap(value);
    }

    @Override
    public boolean isWrapperFor(Class<?> value) throws SQLException {
        return getOriginal().isWrapperFor(value);
    }
}
