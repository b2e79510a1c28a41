// Stand-in for the host platform: helpers around executing statements.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;

public final class DBExecUtils {

    private DBExecUtils() {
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
