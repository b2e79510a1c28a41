/*
 * Constants for Oracle support: the spatial geometry type name and client command keywords such as
 * ACCEPT, PROMPT and PAUSE, each given in full and, where one exists, in abbreviated form, for
 * OracleSQLDialectExt to register.
 */
package com.renritor.db.oracle.model;

public class OracleConstantsExt {

    public static final String TYPE_NAME_GEOMETRY = "MDSYS.SDO_GEOMETRY";

    public static final String KW_ACC = "ACC";
    public static final String KW_ACCEPT = "ACCEPT";
    public static final String KW_FOR = "FOR";
    public static final String KW_FORMAT = "FORMAT";
    public static final String KW_DEF = "DEF";
    public static final String KW_DEFAULT = "DEFAULT";
    public static final String KW_PROMPT = "PROMPT";
    public static final String KW_NOPR = "NOPR";
    public static final String KW_NOPROMPT = "NOPROMPT";
    public static final String KW_HIDE = "HIDE";
    public static final String KW_PA = "PA";
    public static final String KW_PAUSE = "PAUSE";

}
