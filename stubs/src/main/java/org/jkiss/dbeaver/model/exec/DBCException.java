// Stand-in for the host platform: an error of statement execution.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * This stub drops the context argument, unlike DBeaver, whose exception keeps it.
     */
    public DBCException(String message, Throwable cause, DBCExecutionContext executionContext) {
        super(message, cause);
    }

    public DBCException(Throwable cause, DBCExecutionContext executionContext) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
