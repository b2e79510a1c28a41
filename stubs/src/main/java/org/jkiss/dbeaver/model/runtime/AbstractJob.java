// Stand-in for the host platform: a background job that reports to a progress monitor.
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractJob extends Job {

    protected AbstractJob(String name) {
        super(name);
    }

    @Override
    protected final IStatus run(IProgressMonitor monitor) {
        // The Eclipse monitor is dropped, so a cancel of the job never reaches the task; the
        // platform's job wraps that monitor instead.
        return run(new VoidProgressMonitor());
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);
}
