// Stand-in for the host platform: an error while connecting.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBCConnectException extends DBCException {

    /**
     * The data source is dropped here, unlike the platform, which keeps it.
     */
    public DBCConnectException(String message, Throwable cause, DBPDataSource dataSource) {
        super(message, cause);
    }
}
