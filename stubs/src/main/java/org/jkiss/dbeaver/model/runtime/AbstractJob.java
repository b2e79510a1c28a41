// Stand-in for the host platform: a background job; schedule() runs it on its own thread.
package org.jkiss.dbeaver.model.runtime;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractJob {

    private static final AtomicInteger RUNNING = new AtomicInteger();

    private final String name;

    protected AbstractJob(String name) {
        this.name = name;
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    /** A user job shows its progress in the host; the stand-in shows none. */
    public void setUser(boolean user) {
    }

    public void schedule() {
        RUNNING.incrementAndGet();
        Thread thread = new Thread(() -> {
            try {
                run(new VoidProgressMonitor());
            } finally {
                RUNNING.decrementAndGet();
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    /** Whether no job is running (the example, standing in for the workbench, waits for that). */
    public static boolean isIdle() {
        return RUNNING.get() == 0;
    }
}
