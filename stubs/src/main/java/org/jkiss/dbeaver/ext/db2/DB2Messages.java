// Stand-in for the host platform: the DB2 extension's messages.
package org.jkiss.dbeaver.ext.db2;

public final class DB2Messages {

    public static String no_ddl_for_system_tables = "-- DDL is not shown for system tables";
    public static String no_ddl_for_spaces_in_name = "-- DDL is not shown for names with spaces";

    private DB2Messages() {
    }
}
