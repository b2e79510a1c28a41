// Stand-in for the host platform: an error of executing on a data source.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;

public class DBCException extends DBException {

    public DBCException(Throwable cause, DBCExecutionContext executionContext) {
        super(cause.getMessage(), cause);
    }
}
