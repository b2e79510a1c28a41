// Stand-in for DB2 for z/OS (which can't be had): its SYSPROC.ADMIN_INFO_SQL procedure, bound in an
// H2 database as a function alias (example/sql/db2zos.sql). It writes a table's DDL from the SYSIBM
// catalog tables: the statements a line a row in column 3. H2 gives a call's out parameters from
// the first row, so that row holds the return code (column 3) and message (column 4). A table it
// can't describe gets code 12 and no DDL.
package standin.db2zos;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class AdminInfoSql {

    private static final String HEADER_ROW = "SELECT * FROM (VALUES (CAST(? AS VARCHAR), CAST(? AS VARCHAR), CAST(? AS VARCHAR), CAST(? AS VARCHAR))";
    private static final String COLUMNS = ") AS R(CREATOR, NAME, TEXT, MESSAGE)";

    private AdminInfoSql() {
    }

    public static ResultSet adminInfoSql(Connection connection, String creator, String table, String... options) throws SQLException {
        List<String> lines = new ArrayList<>(List.of("0", "Completed", "SET CURRENT SQLID = '" + creator + "';"));
        if (connection.getMetaData().getURL().equals("jdbc:columnlist:connection")) {
            // H2 asks for the result's columns when the call is prepared, before any value is bound.
            return query(connection, HEADER_ROW + COLUMNS, creator, table, "0", null);
        }
        try (ResultSet type = query(connection, "SELECT TYPE FROM SYSIBM.SYSTABLES WHERE CREATOR=? AND NAME=?", creator, table)) {
            if (!type.next() || !"T".equals(type.getString(1))) {
                return query(connection, HEADER_ROW + COLUMNS, creator, table, "12", creator + "." + table + " is not a table it can describe");
            }
        }
        lines.add("CREATE TABLE " + creator + "." + table);
        try (ResultSet columns = query(connection, "SELECT NAME, COLTYPE, LENGTH, SCALE, NULLS FROM SYSIBM.SYSCOLUMNS "
                + "WHERE TBCREATOR=? AND TBNAME=? ORDER BY COLNO", creator, table)) {
            String prefix = "  (";
            while (columns.next()) {
                String type = columns.getString(2).trim();
                lines.add(prefix + columns.getString(1) + " " + type + (type.equals("INTEGER") || type.equals("DATE") ? ""
                    : "(" + columns.getInt(3) + (type.equals("DECIMAL") ? ", " + columns.getInt(4) : "") + ")")
                    + ("N".equals(columns.getString(5)) ? " NOT NULL" : ""));
                prefix = "  ,";
            }
        }
        lines.add("  );");
        lines.add("COMMIT;");
        try (ResultSet indexes = query(connection, "SELECT I.NAME, I.UNIQUERULE, K.COLNAME FROM SYSIBM.SYSINDEXES I "
                + "JOIN SYSIBM.SYSKEYS K ON K.IXCREATOR = I.CREATOR AND K.IXNAME = I.NAME "
                + "WHERE I.TBCREATOR=? AND I.TBNAME=? ORDER BY I.NAME, K.COLSEQ", creator, table)) {
            String index = null;
            while (indexes.next()) {
                if (!indexes.getString(1).equals(index)) {
                    if (index != null) {
                        lines.add("  );");
                    }
                    index = indexes.getString(1);
                    lines.add("CREATE " + ("D".equals(indexes.getString(2)) ? "" : "UNIQUE ") + "INDEX " + creator + "." + index);
                    lines.add("  ON " + creator + "." + table + " (" + indexes.getString(3));
                } else {
                    lines.add("  , " + indexes.getString(3));
                }
            }
            if (index != null) {
                lines.add("  );");
            }
        }
        lines.add("COMMIT;");
        StringBuilder values = new StringBuilder(HEADER_ROW);
        List<String> parameters = new ArrayList<>(List.of(creator, table, lines.get(0), lines.get(1)));
        for (String line : lines.subList(2, lines.size())) {
            values.append(", (?, ?, ?, NULL)");
            parameters.addAll(List.of(creator, table, line));
        }
        return query(connection, values.append(COLUMNS).toString(), parameters.toArray(String[]::new));
    }

    private static ResultSet query(Connection connection, String sql, String... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            statement.setString(i + 1, parameters[i]);
        }
        return statement.executeQuery();
    }
}
