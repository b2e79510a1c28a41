// Stand-in for the host platform: a task that reports its progress.
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

@FunctionalInterface
public interface DBRRunnableWithProgress {

    void run(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
