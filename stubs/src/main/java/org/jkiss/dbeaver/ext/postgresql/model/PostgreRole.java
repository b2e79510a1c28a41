// Stand-in for the host platform: a PostgreSQL role.
package org.jkiss.dbeaver.ext.postgresql.model;

public class PostgreRole {
}
