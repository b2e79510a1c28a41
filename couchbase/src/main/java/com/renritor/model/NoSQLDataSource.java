package com.renritor.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * Base of a data source that is no JDBC database: one server instance whose main execution
 * context ({@link #executionContext}) the subclass opens, plus the isolated contexts opened
 * later. Its children are what the subclass lists (buckets, collections).
 */
public abstract class NoSQLDataSource<CTX extends AbstractExecutionContext<?>> implements DBPDataSource, DBSInstance, DBSObjectContainer {

    @NotNull
    private final DBPDataSourceContainer container;
    /**
     * Set by the subclass constructor; null until then, and both getDefaultContext methods return
     * it as is.
     */
    protected CTX executionContext;
    /**
     * Guarded by locking on the list itself.
     */
    private final List<CTX> contexts = new ArrayList<>();

    protected NoSQLDataSource(@NotNull DBPDataSourceContainer container) {
        this.container = container;
    }

    @NotNull
    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    /** The main context, opened with the data source. */
    public CTX getDefaultContext() {
        return executionContext;
    }

    @Override
    public CTX getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    /** Registers a context once it is connected. */
    public void addExecutionContext(CTX context) {
        synchronized (contexts) {
            contexts.add(context);
        }
    }

    public void removeExecutionContext(CTX context) {
        synchronized (contexts) {
            contexts.remove(context);
        }
    }

    /** Closes every open context, the main one last. */
    @Override
    public void shutdown(@NotNull DBRProgressMonitor monitor) {
        List<CTX> open;
        synchronized (contexts) {
            // A copy taken under the lock, so contexts are closed without holding it, and a
            // removeExecutionContext during close does not disturb the loop.
            open = new ArrayList<>(contexts);
        }
        // Moving the main context to the end closes it after the isolated ones, even when it was
        // never registered; it must be non-null by this point.
        open.remove(executionContext);
        open.add(executionContext);
        for (CTX context : open) {
            context.close();
        }
    }

    @Override
    public void close() {
        // Same as shutdown, with a monitor that reports nothing.
        shutdown(new VoidProgressMonitor());
    }

    @NotNull
    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @NotNull
    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
