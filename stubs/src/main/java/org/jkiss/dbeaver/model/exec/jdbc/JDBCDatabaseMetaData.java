// Stand-in for the host platform: the java.sql.DatabaseMetaData of a JDBC session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.DatabaseMetaData;

public interface JDBCDatabaseMetaData extends DatabaseMetaData {
}
