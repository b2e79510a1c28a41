// Stand-in for the host platform: helpers around execution contexts.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public final class DBExecUtils {

    private DBExecUtils() {
    }

    /** Marks the start of opening a context of the container (nothing to mark here). */
    public static void startContextInitiation(DBPDataSourceContainer container) {
    }

    public static void finishContextInitiation(DBPDataSourceContainer container) {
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
