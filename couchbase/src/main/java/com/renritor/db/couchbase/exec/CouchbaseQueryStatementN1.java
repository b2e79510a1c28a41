/*
 * Runs one N1QL text against the session's bucket and exposes its rows through a
 * CouchbaseResultSetN1. executeStatement performs the query synchronously, checks the reported
 * errors and builds the result set, which openResultSet then returns; before execution it returns
 * null. When session logging is on, open, execute and close are reported to the query manager
 * handler. Batches and generated keys are unsupported, and the row limit from setLimit is handed
 * to the result set at execution time.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.query.N1qlQuery;
import com.couchbase.client.java.query.N1qlQueryResult;
import com.renritor.db.couchbase.CouchbaseUtils;
import com.renritor.db.couchbase.model.CouchbaseBucket;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class CouchbaseQueryStatementN1 extends CouchbaseAbstractStatement {
    private static final Log log = Log.getLog(CouchbaseQueryStatementN1.class);
    private final CouchbaseBucket bucket;
    private final String queryText;
    private long offset;
    private long limit;
    private CouchbaseResultSetN1 resultSet;

    /**
     * Opening is reported to the query manager here, matched by the close report in close.
     */
    public CouchbaseQueryStatementN1(CouchbaseSession session, CouchbaseBucket bucket, String queryText) {
        super(session);
        this.bucket = bucket;
        this.queryText = queryText;
        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    @Override
    public String getQueryString() {
        return queryText;
    }

    @Override
    public boolean executeStatement() throws DBCException {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }
        Throwable executeError = null;
        try {
            // The text is sent as a simple, unparameterized query, and the call blocks until the
            // bucket returns a result.
            N1qlQueryResult result = bucket.getBucket().query(N1qlQuery.simple(queryText));
            CouchbaseUtils.checkAndThrowError(getSession().getExecutionContext(), result.errors());
            // The limit must be set before executing, since it is copied into the result set here;
            // a limit of 0 means no cap there.
            this.resultSet = new CouchbaseResultSetN1(this, result.rows(), getLimit());
        } catch (Exception e) {
            executeError = e;
            // DBCExceptions pass through unchanged; anything else is wrapped around its root cause
            // with this session's context.
            if (e instanceof DBCException) {
                throw (DBCException) e;
            } else {
                throw new DBCException(GeneralUtils.getRootCause(e), getSession().getExecutionContext());
            }
        } finally {
            if (getSession().isLoggingEnabled()) {
                // Runs on success and failure alike, so each logged execute begin has a matching
                // end carrying the error, if any.
                QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), executeError);
            }
        }

        // Always true, because a successful execution always leaves a result set to open.
        return true;
    }

    @Override
    public void addToBatch() throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public int[] executeStatementBatch() throws DBCException {
        // Can't be called
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public CouchbaseResultSetN1 openResultSet() throws DBCException {
        return resultSet;
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public long getUpdateRowCount() {
        // -1 signals that no update count is available for these queries.
        return -1;
    }

    @Override
    public boolean nextResults() throws DBCException {
        return false;
    }

    @Override
    public void close() {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
        }
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException {

    }

    @Override
    public void setResultsFetchSize(int fetchSize) throws DBCException {

    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        // Interrupts the blocked thread when one is given; otherwise falls back to closing the
        // bucket.
        if (blockThread != null) {
            blockThread.interrupt();
        } else if (bucket != null) {
            bucket.close();
        }
    }

    public long getOffset() {
        return offset;
    }

    public long getLimit() {
        return limit;
    }


    @Override
    public String getEntityName() {
        return bucket.getName();
    }

}
