/*
 * Runs extractTableDDL on text with no CREATE TABLE, which prints the raw input unchanged.
 */
package com.renritor.db.db2.zos;

public class DB2ZOSUtilsTest {

    public static void main(String[] args) {
        String rawDDL = "    Some DDL\n";
        String finalDDL = DB2ZOSUtils.extractTableDDL(rawDDL, true);
        System.out.println("Final:\n" + finalDDL);
    }
}
