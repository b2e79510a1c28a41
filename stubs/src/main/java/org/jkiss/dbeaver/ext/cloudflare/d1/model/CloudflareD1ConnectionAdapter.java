// Stand-in for the host platform: runs calls to Cloudflare's API, turning their SQL errors into model errors.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public final class CloudflareD1ConnectionAdapter {

    /** Read replication of a database, sent to the API in lower case. */
    public enum ReplicationMode {
        AUTO,
        DISABLED
    }

    /** A call that may fail with an SQL error. */
    @FunctionalInterface
    public interface Call<T> {
        T call() throws SQLException;
    }

    private CloudflareD1ConnectionAdapter() {
    }

    public static <T> T run(DBRProgressMonitor monitor, Call<T> call) throws DBException {
        try {
            return call.call();
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }
}
