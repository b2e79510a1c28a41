// Stand-in for the host platform: an error the database reported.
package org.jkiss.dbeaver;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBDatabaseException extends DBException {

    /**
     * This stub drops the data source argument, which the platform's exception keeps.
     */
    public DBDatabaseException(SQLException cause, DBPDataSource dataSource) {
        super(cause.getMessage(), cause);
    }

    public DBDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public DBDatabaseException(String message, Throwable cause, DBPDataSource dataSource) {
        super(message, cause);
    }
}
