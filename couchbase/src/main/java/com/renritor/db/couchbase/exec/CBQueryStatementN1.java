/*
 * Runs one N1QL query text against a Couchbase bucket and exposes its rows as a CBResultSetN1. The
 * session creates the statement with its bucket. executeStatement sends the query, checks the
 * returned errors and stores a result set that openResultSet later hands out, so execution must
 * come before openResultSet. When the session has logging enabled, open, execute begin and end,
 * and close are reported to the default QM handler. Batch and generated-key calls throw
 * DBCFeatureNotSupportedException, and timeout and fetch-size settings are ignored.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.query.N1qlQuery;
import com.couchbase.client.java.query.N1qlQueryResult;
import com.renritor.db.couchbase.CBUtils;
import com.renritor.db.couchbase.model.CBBucket;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCFeatureNotSupportedException;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.qm.QMUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * Couchbase N1QL Statement
 */
public class CBQueryStatementN1 extends CBBaseStatement {

    private static final Log log = Log.getLog(CBQueryStatementN1.class);

    private final CBBucket bucket;
    private final String queryText;
    
    /**
     * Set through setStatementSource and only handed back by getStatementSource.
     */
    private DBCExecutionSource source;
    /**
     * limit is passed to the result set on execution, where zero or less means no row limit.
     */
    private long offset, limit;
    private CBResultSetN1 resultSet;

    public CBQueryStatementN1(CBSession session, CBBucket bucket, String queryText) {
        super(session);
        this.bucket = bucket;
        this.queryText = queryText;

        if (session.isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementOpen(this);
        }
    }

    @Override
    public String getQueryString()
    {
        return queryText;
    }

    @Override
    public DBCExecutionSource getStatementSource()
    {
        return source;
    }

    @Override
    public void setStatementSource(@Nullable DBCExecutionSource source)
    {
        this.source = source;
    }

    @Override
    public boolean executeStatement() throws DBCException
    {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementExecuteBegin(this);
        }
        // Holds the failure so the finally block can pass it to the execute-end logging event.
        Throwable error = null;
        try {
	    // Sends the text as a simple N1QL query on the underlying SDK bucket; the errors reported
	    // in the result go to CBUtils.checkAndThrowError before any rows are wrapped.
	    N1qlQueryResult result = bucket.getBucket().query(N1qlQuery.simple(this.queryText));
	    CBUtils.checkAndThrowError(getSession().getExecutionContext(), result.errors());
            this.resultSet = new CBResultSetN1(this, result.rows(), getLimit());
        } catch (Exception e) {
            error = e;
            // A DBCException passes through unchanged; any other exception is wrapped around its
            // root cause, so the message shows the underlying client error.
            if (e instanceof DBCException) {
                throw (DBCException)e;
            } else {
                throw new DBCException(GeneralUtils.getRootCause(e), getSession().getExecutionContext());
            }
	} finally {
		if (getSession().isLoggingEnabled()) {
			QMUtils.getDefaultHandler().handleStatementExecuteEnd(this, getUpdateRowCount(), error);
		}
        }
        // Always true, meaning a result set is available; failures leave by exception instead.
        return true;
    }

    @Override
    public void addToBatch() throws DBCException
    {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public int[] executeStatementBatch() throws DBCException
    {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public CBResultSetN1 openResultSet() throws DBCException
    {
	// Returns the result set of the last executeStatement, or null if the statement has not run
	// yet.
	return this.resultSet;
    }

    @Override
    public DBCResultSet openGeneratedKeysResultSet() throws DBCException {
        throw new DBCFeatureNotSupportedException();
    }

    @Override
    public int getUpdateRowCount()
    {
        // No update count is known for these queries, so -1 is reported, including in the logging
        // events.
        return -1;
    }

    @Override
    public boolean nextResults() throws DBCException
    {
        return false;
    }

    @Override
    public void close()
    {
        if (getSession().isLoggingEnabled()) {
            QMUtils.getDefaultHandler().handleStatementClose(this, getUpdateRowCount());
        }
    }

    @Override
    public void setLimit(long offset, long limit) throws DBCException
    {
        this.offset = offset;
        this.limit = limit;
    }

    @Nullable
    @Override
    public Throwable[] getStatementWarnings() throws DBCException
    {
        return null;
    }

    @Override
    public void setStatementTimeout(int timeout) throws DBCException
    {
        // not supported
    }

    @Override
    public void setResultsFetchSize(int fetchSize) throws DBCException
    {
        // do nothing
    }

    /**
     * An active blocking thread is interrupted; when no thread is given, the statement's bucket is
     * closed instead.
     */
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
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
        return this.bucket.getName();
    }
}
