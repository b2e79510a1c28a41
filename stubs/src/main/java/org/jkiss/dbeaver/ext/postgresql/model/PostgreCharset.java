// Stand-in for the host platform: a PostgreSQL character set.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreCharset {
}
