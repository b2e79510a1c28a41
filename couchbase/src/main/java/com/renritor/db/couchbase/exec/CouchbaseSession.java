/*
 * Session over a CouchbaseExecutionContext that turns query text into N1QL statements. The bucket
 * those statements run on is resolved lazily from the data source's default bucket on the first
 * prepareStatement call and reused for the rest of the session.
 */
package com.renritor.db.couchbase.exec;

import com.renritor.db.couchbase.model.CouchbaseBucket;
import com.renritor.db.couchbase.model.CouchbaseDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CouchbaseSession extends AbstractSession {

    private static final Log log = Log.getLog(CouchbaseSession.class);

    private final CouchbaseExecutionContext executionContext;
    private CouchbaseBucket sessionBucket;

    public CouchbaseSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, CouchbaseExecutionContext executionContext) {
        super(monitor, purpose, taskTitle);

        this.executionContext = executionContext;
    }


    @Override
    @NotNull
    public CouchbaseExecutionContext getExecutionContext() {
        return executionContext;
    }

    @NotNull
    @Override
    public CouchbaseDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
        // Statement type and the scrollable, updatable and generated-keys flags are not used;
        // every query becomes a CouchbaseQueryStatementN1.
        CouchbaseBucket bucket = getSessionBucket();
        return new CouchbaseQueryStatementN1(this, bucket, query);
    }

    private CouchbaseBucket getSessionBucket() throws DBCException {
        // Resolved once and cached; a failed lookup leaves the field null, so the next call tries
        // again.
        if (sessionBucket == null) {
            try {
                sessionBucket = executionContext.getDataSource().getDefaultBucket(getProgressMonitor());
            } catch (DBException e) {
                // The data source error is wrapped with an empty message, keeping it as the cause.
                throw new DBCException("", e);
            }
        }
        return sessionBucket;
    }

    @Override
    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        // Cancels the same way as the statement: interrupts the blocked thread, else closes the
        // cached bucket if one was resolved.
        if (blockThread != null) {
            blockThread.interrupt();
        } else if (sessionBucket != null) {
            sessionBucket.close();
        }
    }

    @Override
    public void close() {
        super.close();
    }
}
