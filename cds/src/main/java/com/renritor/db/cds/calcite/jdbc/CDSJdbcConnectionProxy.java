/*
 * Wraps a raw JDBC connection as a DBeaver connection and records every statement it creates in a
 * registry that it shares with its caller, so a later cancel can reach those statements. The three
 * create methods all follow the same order. Each lets the superclass build the statement, then
 * registers it, so a statement whose creation throws is never registered.
 */
package com.renritor.db.cds.calcite.jdbc;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCCallableStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCObjectSupplier;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCConnectionImpl;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

class CDSJdbcConnectionProxy extends JDBCConnectionImpl {
    
    private final CDSJdbcStatementRegistry statementRegistry;

    public CDSJdbcConnectionProxy(
        JDBCExecutionContext executionContext,
        CDSJdbcStatementRegistry statementRegistry
    ) {
        // The connection has no progress reporting, is opened for user purposes and is labelled
        // "Calcite".
        super(executionContext, new VoidProgressMonitor(), DBCExecutionPurpose.USER, "Calcite");
        this.statementRegistry = statementRegistry;
    }

    @Override
    protected JDBCStatement createStatementImpl(
        JDBCObjectSupplier<Statement> original
    ) throws SQLException {
        JDBCStatement statement = super.createStatementImpl(original);
        // Registration comes after construction, so only statements that were actually returned to
        // callers can be cancelled through the registry.
        statementRegistry.register(statement);
        return statement;
    }

    @Override
    protected JDBCPreparedStatement createPreparedStatementImpl(
        JDBCObjectSupplier<PreparedStatement> original, String sql
    ) throws SQLException {
        JDBCPreparedStatement statement = super.createPreparedStatementImpl(original, sql);
        statementRegistry.register(statement);
        return statement;
    }

    @Override
    protected JDBCCallableStatement createCallableStatementImpl(
        JDBCObjectSupplier<CallableStatement> original, String sql
    ) throws SQLException {
        JDBCCallableStatement statement = super.createCallableStatementImpl(original, sql);
        statementRegistry.register(statement);
        return statement;
    }

    /**
     * Nothing is removed from the registry here; its statements are dropped only once they are
     * garbage collected.
     */
    @Override
    public void close() {
        super.close();
    }
    
}
