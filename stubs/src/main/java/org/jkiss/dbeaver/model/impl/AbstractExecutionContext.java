// Stand-in for the host platform: the base of an execution context of a data source.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;

public abstract class AbstractExecutionContext<DATASOURCE extends DBPDataSource> implements DBCExecutionContext {

    protected final DATASOURCE dataSource;
    protected final String purpose;

    protected AbstractExecutionContext(DATASOURCE dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    @Override
    public DATASOURCE getDataSource() {
        return dataSource;
    }

    public String getContextName() {
        return purpose;
    }

    /** Runs what a new context runs first (nothing here); true when it is ready. */
    protected boolean initContextBootstrap(DBRProgressMonitor monitor, boolean autoCommit) {
        // Fixed true in this stub with no work done, while the host's base context applies the
        // container's bootstrap settings, such as auto-commit and initial queries, before it
        // answers.
        return true;
    }

    protected void closeContext() {
    }

    public abstract DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String taskTitle);

    public abstract void checkContextAlive(DBRProgressMonitor monitor) throws DBException;

    public abstract DBSInstance getOwnerInstance();

    public abstract boolean isConnected();

    public abstract void invalidateContext(DBRProgressMonitor monitor, DBCInvalidatePhase phase) throws DBException;

    public abstract void close();
}
