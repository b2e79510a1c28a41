// Stand-in for the host platform: runs database work (no reconnect and retry here).
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public final class DBExecUtils {

    public interface RecoverableRunnable {
        void run(DBRProgressMonitor monitor) throws DBException;
    }

    private DBExecUtils() {
    }

    public static void tryExecuteRecover(DBRProgressMonitor monitor, DBPDataSource dataSource, RecoverableRunnable runnable) throws DBException {
        runnable.run(monitor);
    }
}
