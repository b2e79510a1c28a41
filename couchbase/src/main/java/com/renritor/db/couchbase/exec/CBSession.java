/*
 * Session over a CBExecutionContext that turns every prepared query into a CBQueryStatementN1 on
 * one bucket. The bucket comes from the data source's getDefaultBucket on first use and is then
 * kept for the session's lifetime. All statements from one session therefore share it, and
 * cancelBlock acts on the same field.
 */
package com.renritor.db.couchbase.exec;

import com.renritor.db.couchbase.model.CBBucket;
import com.renritor.db.couchbase.model.CBDataSource;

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

public class CBSession extends AbstractSession {

    private static final Log log = Log.getLog(CBSession.class);
        
    private final CBExecutionContext executionContext;
    /**
     * Null until the first prepareStatement, then reused for every later statement.
     */
    private CBBucket sessionBucket;

    public CBSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle, CBExecutionContext executionContext)
    {
        super(monitor, purpose, taskTitle);
        this.executionContext = executionContext;
    }

    @NotNull
    @Override
    public CBExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    @NotNull
    public CBDataSource getDataSource() {
        return executionContext.getDataSource();
    }

    @NotNull
    @Override
    public DBCStatement prepareStatement(@NotNull DBCStatementType type, @NotNull String query, boolean scrollable, boolean updatable, boolean returnGeneratedKeys) throws DBCException {
	// Statement type and the scrollable, updatable and generated-key flags are ignored; every
	// query becomes a N1QL statement.
	final CBBucket bucket = getSessionBucket();
        return new CBQueryStatementN1(this, bucket, query);
    }

    private CBBucket getSessionBucket() throws DBCException {
        if (this.sessionBucket == null) {
            try {
                this.sessionBucket = executionContext.getDataSource().getDefaultBucket(getProgressMonitor());
            } catch (DBException e) {
                // A failed bucket lookup is rethrown as DBCException with the lookup failure as
                // its cause.
                throw new DBCException("", e);
            }
        }
        return this.sessionBucket;
    }

    public void cancelBlock(@NotNull DBRProgressMonitor monitor, @Nullable Thread blockThread) throws DBException {
        // Interrupts the blocked thread if one is given; otherwise it closes the session bucket,
        // but only if that bucket has been resolved.
        if (blockThread != null) {
            blockThread.interrupt();
        } else if (sessionBucket != null) {
            sessionBucket.close();
        }
    }

    @Override
    public void close()
    {
        super.close();
    }
}
