// Stand-in for the host platform: helpers around execution contexts and the work run in them.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public final class DBExecUtils {

    private DBExecUtils() {
    }

    /** Marks the start of opening a context of the container (nothing to mark here). */
    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
    }

    public interface RecoverableRunnable {
        void run(DBRProgressMonitor monitor) throws DBException;
    }

    /** Runs the work (no reconnect and retry here). */
    public static void tryExecuteRecover(DBRProgressMonitor monitor, DBPDataSource dataSource, RecoverableRunnable runnable) throws DBException {
        runnable.run(monitor);
    }

    /** Whether the error comes from an interrupted (canceled) execution. */
    public static boolean isExecutionCanceled(DBPDataSource dataSource, Throwable error) {
        for (Throwable cause = error; cause != null && cause.getCause() != cause; cause = cause.getCause()) {
            if (cause instanceof InterruptedException) {
                return true;
            }
        }
        return false;
    }
}
