// Stand-in for the host platform: where tasks with progress run.
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

public interface DBRRunnableContext {

    void run(boolean fork, boolean cancelable, DBRRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException;
}
