/*
 * Pulls CREATE TABLE and, optionally, CREATE INDEX statements out of raw DDL text using
 * case-insensitive regex matches. Each statement is cut at the next semicolon.
 */
package com.renritor.db.db2.zos;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.Log;

public class DB2ZOSUtils {

    private static final Log log = Log.getLog(DB2ZOSUtils.class);
    private static final Pattern CREATE_TABLE_PATTERN = Pattern.compile("CREATE +TABLE +", Pattern.CASE_INSENSITIVE);

    /**
     * Any words or spaces may sit between CREATE and INDEX, so "CREATE UNIQUE INDEX " also
     * matches.
     */
    private static final Pattern CREATE_INDEX_PATTERN = Pattern.compile("CREATE +[\\w\\s]*INDEX +",
            Pattern.CASE_INSENSITIVE);

    /**
     * Copies each match from its start up to, but not including, the next ';' (or to the end of
     * the text), then appends ";\n\n". For example, "x CREATE TABLE T (A INT); CREATE INDEX I ON
     * T(A);" with the table pattern gives "CREATE TABLE T (A INT);\n\n".
     */
    public static String extractDefinition(Pattern pattern, String rawDDL) {
        final StringBuilder ddl = new StringBuilder();
        final Matcher matcher = pattern.matcher(rawDDL);
        while (matcher.find()) {
            int startPos = matcher.start();
            int endPos = rawDDL.indexOf(';', startPos);
            if (endPos < 0) {
                endPos = rawDDL.length();
            }
            ddl.append(rawDDL, startPos, endPos);
            ddl.append(";\n\n");
        }
        return ddl.toString();
    }

    /**
     * Without a CREATE TABLE match the raw text is returned unchanged, so index statements are
     * never extracted on their own. When both kinds are present, table statements always come
     * before index statements.
     */
    public static String extractTableDDL(String rawDDL, boolean showIndexes) {
        StringBuilder ddl = new StringBuilder();
        String tableDDL = DB2ZOSUtils.extractDefinition(CREATE_TABLE_PATTERN, rawDDL);
        if (tableDDL.isEmpty()) {
            log.debug("Cannot detect table DDL. Show raw DDL");
            return rawDDL;
        }
        ddl.append(tableDDL);
        if (showIndexes) {
            ddl.append(extractDefinition(CREATE_INDEX_PATTERN, rawDDL));
        }
        return ddl.toString();
    }
}
