// Stand-in for the host platform: an error of statement execution.
package org.jkiss.dbeaver.model.exec;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(SQLException cause, DBCExecutionContext executionContext) {
        super(cause.getMessage(), cause);
    }

    public DBCException(Throwable cause, DBCExecutionContext executionContext) {
        super(cause.getMessage(), cause);
    }

    public DBCException(String message, Throwable cause, DBCExecutionContext executionContext) {
        super(message, cause);
    }
}
