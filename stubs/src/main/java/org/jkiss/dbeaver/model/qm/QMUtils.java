// Stand-in for the host platform: the query manager, which records the statements run.
package org.jkiss.dbeaver.model.qm;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public final class QMUtils {

    private static final Handler DEFAULT_HANDLER = new Handler();

    private QMUtils() {
    }

    /**
     * Here events only reach the debug log; the platform's handler passes them to the query
     * manager for its history.
     */
    public static Handler getDefaultHandler() {
        return DEFAULT_HANDLER;
    }

    /** Writes each statement event to the debug log. */
    public static final class Handler {

        private static final Log log = Log.getLog(QMUtils.class);

        public void handleStatementOpen(DBCStatement statement) {
            log.debug("open " + statement.getQueryString());
        }

        public void handleStatementExecuteBegin(DBCStatement statement) {
            log.debug("execute " + statement.getQueryString());
        }

        public void handleStatementExecuteEnd(DBCStatement statement, long rows, Throwable error) {
            log.debug("executed " + statement.getQueryString() + (error == null ? "" : ": " + error.getMessage()));
        }

        public void handleStatementClose(DBCStatement statement, long rows) {
            log.debug("close " + statement.getQueryString());
        }
    }
}
