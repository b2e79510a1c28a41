// Stand-in for the host platform: reads a column, logging and giving the empty value where it fails.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.jkiss.dbeaver.Log;

public final class JDBCUtils {

    private static final Log log = Log.getLog(JDBCUtils.class);

    private JDBCUtils() {
    }

    public static String safeGetString(ResultSet dbResult, String columnName) {
        try {
            return dbResult.getString(columnName);
        } catch (SQLException e) {
            log.debug(e);
            return null;
        }
    }

    public static long safeGetLong(ResultSet dbResult, String columnName) {
        try {
            return dbResult.getLong(columnName);
        } catch (SQLException e) {
            log.debug(e);
            return 0;
        }
    }

    public static String safeGetStringTrimmed(ResultSet dbResult, int index) {
        try {
            String value = dbResult.getString(index);
            return value == null ? null : value.trim();
        } catch (SQLException e) {
            log.debug(e);
            return null;
        }
    }

    public static boolean safeGetBoolean(ResultSet dbResult, String columnName) {
        try {
            return dbResult.getBoolean(columnName);
        } catch (SQLException e) {
            log.debug(e);
            return false;
        }
    }

    /**
     * Reads through getLong and casts, so an out-of-range value wraps silently; DBeaver calls
     * getInt.
     */
    public static int safeGetInt(ResultSet dbResult, String columnName) {
        return (int) safeGetLong(dbResult, columnName);
    }

    public static Timestamp safeGetTimestamp(ResultSet dbResult, String columnName) {
        try {
            return dbResult.getTimestamp(columnName);
        } catch (SQLException e) {
            log.debug(e);
            return null;
        }
    }
}
