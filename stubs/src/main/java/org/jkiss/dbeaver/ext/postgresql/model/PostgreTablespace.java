// Stand-in for the host platform: a PostgreSQL tablespace.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreTablespace {
}
