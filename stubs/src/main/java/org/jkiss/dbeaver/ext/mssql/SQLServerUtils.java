// Stand-in for the host platform: SQL Server helpers.
package org.jkiss.dbeaver.ext.mssql;

import java.util.regex.Pattern;

public final class SQLServerUtils {

    private static final Pattern LEADING_CREATE = Pattern.compile("^(\\s*)CREATE\\s+(?!OR\\s+REPLACE\\b)", Pattern.CASE_INSENSITIVE);

    private SQLServerUtils() {
    }

    /** The statement with its leading CREATE made CREATE OR REPLACE. */
    public static String changeCreateToCreateOrReplace(String source) {
        return LEADING_CREATE.matcher(source).replaceFirst("$1CREATE OR REPLACE ");
    }
}
