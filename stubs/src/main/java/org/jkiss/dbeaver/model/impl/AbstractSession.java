// Stand-in for the host platform: the base of a session.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class AbstractSession implements DBCSession {

    private final DBRProgressMonitor monitor;
    private final DBCExecutionPurpose purpose;
    private final String taskTitle;

    protected AbstractSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle) {
        this.monitor = monitor;
        this.purpose = purpose;
        this.taskTitle = taskTitle;
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    public DBCExecutionPurpose getPurpose() {
        return purpose;
    }

    public String getTaskTitle() {
        return taskTitle;
    }

    /** Statements of the session are reported to the query manager. */
    public boolean isLoggingEnabled() {
        return true;
    }

    public abstract void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;

    /**
     * Does nothing in this stub, while the host's session reports its end to the query manager
     * when closed.
     */
    @Override
    public void close() {
    }
}
