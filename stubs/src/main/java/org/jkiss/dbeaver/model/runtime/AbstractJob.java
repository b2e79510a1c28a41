// Stand-in for the host platform: a background job, run on a thread of its own; a failure is printed.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractJob {

    private final String name;

    protected AbstractJob(String name) {
        this.name = name;
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    public void setUser(boolean user) {
    }

    public void schedule() {
        Thread thread = new Thread(() -> {
            IStatus status = run(new VoidProgressMonitor());
            if (status.getSeverity() == IStatus.ERROR) {
                System.err.println(name + ": " + status.getMessage());
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
