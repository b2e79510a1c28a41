// Stand-in for the host platform: SQL text helpers.
package org.jkiss.dbeaver.model.sql;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public final class SQLUtils {

    private SQLUtils() {
    }

    /** The value as an SQL string literal, quotes doubled. */
    public static String quoteString(DBSObject object, String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /** Adds the filter's condition as a WHERE clause. */
    public static void appendQueryConditions(DBPDataSource dataSource, StringBuilder query, String tableAlias, DBDDataFilter filter) {
        // Only the filter's where text is used here, while DBeaver also builds conditions from its
        // constraints, prefixed by tableAlias.
        if (filter != null && filter.getWhere() != null && !filter.getWhere().isBlank()) {
            query.append(" WHERE ").append(filter.getWhere());
        }
    }

    /** Adds the filter's order as an ORDER BY clause. */
    public static void appendQueryOrder(DBPDataSource dataSource, StringBuilder query, String tableAlias, DBDDataFilter filter) {
        if (filter != null && filter.getOrder() != null && !filter.getOrder().isBlank()) {
            query.append(" ORDER BY ").append(filter.getOrder());
        }
    }

    /** Appends the value as it stands for numbers and booleans, else as a string literal. */
    public static void appendValue(StringBuilder buffer, DBSTypedObject type, String value) {
        DBPDataKind kind = type == null ? null : type.getDataKind();
        buffer.append(kind == DBPDataKind.NUMERIC || kind == DBPDataKind.BOOLEAN ? value : quoteString(null, value));
    }
}
