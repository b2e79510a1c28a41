/*
 * Tracks statements weakly and cancels all of them at once. Registration and the snapshot of
 * statements share one lock, but the cancel calls themselves run outside it.
 */
package com.renritor.db.cds.calcite.jdbc;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class CDSJdbcStatementRegistry {
    
    /**
     * Weak keys let statements that nothing else references drop out without explicit removal;
     * only the key set is ever read.
     */
    private final Map<Statement, Boolean> statements = new WeakHashMap<>();
    private int cancellationsInProgress;

    public void register(Statement statement) throws SQLException {
        synchronized (this) {
            this.statements.put(statement, Boolean.TRUE);
        }
    }

    public void cancelAll() throws SQLException {
        ArrayList<Statement> statementsToCancel;
        SQLException cancelError = null;
        synchronized (this) {
            cancellationsInProgress++;
            // Copying the keys under the lock lets cancel run without holding it and keeps
            // concurrent registration from disturbing the loop.
            statementsToCancel = new ArrayList<>(statements.keySet());
        }
        try {
            for (Statement statement : statementsToCancel) {
                try {
                    // Statements of finished queries stay until collected; a closed one may refuse.
                    if (!statement.isClosed()) {
                        statement.cancel();
                    }
                } catch (SQLException e) {
                    if (cancelError == null) {
                        // One failing statement does not stop the others: the first failure
                        // creates a single summary exception, and every failure is attached to it
                        // as suppressed.
                        cancelError = new SQLException("Error canceling underlying CDS statements");
                    }
                    cancelError.addSuppressed(e);
                }
            }
        } finally {
            synchronized (this) {
                cancellationsInProgress--;
            }
        }
        if (cancelError != null) {
            // Thrown only after every statement has been tried.
            throw cancelError;
        }
    }
}
