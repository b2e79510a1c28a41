// Stand-in for the host platform: SQL text helpers.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.struct.DBSObject;

public final class SQLUtils {

    private SQLUtils() {
    }

    /** The value as an SQL string literal, quotes doubled. */
    public static String quoteString(DBSObject object, String value) {
        return "'" + value.replace("'", "''") + "'";
    }
}
