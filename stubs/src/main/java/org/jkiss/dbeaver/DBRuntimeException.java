// Stand-in for the host platform: the unchecked error of the database model.
package org.jkiss.dbeaver;

public class DBRuntimeException extends RuntimeException {

    public DBRuntimeException(Throwable cause) {
        super(cause);
    }

    public DBRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
