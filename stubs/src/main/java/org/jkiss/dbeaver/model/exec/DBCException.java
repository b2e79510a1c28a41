// Stand-in for the host platform: an error while running a database call.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {

    public DBCException(String message) {
        super(message);
    }

    public DBCException(String message, Throwable cause) {
        super(message, cause);
    }
}
