/*
 * Shared constants for the Couchbase plugin: two connection property keys, the double-quote string
 * used for quoting, and default port 8091.
 */
package com.renritor.db.couchbase;

public class CBConstants {
    public static final String PROP_USE_SSL = "@dbeaver-couchbase.use.ssl";
    public static final String PROP_DEFAULT_CL = "@dbeaver-default.consistency.level@";

    public static final String DEFAULT_QUOTE_STR = "\"";

    public static final int DEFAULT_PORT_NUMBER = 8091;
}
