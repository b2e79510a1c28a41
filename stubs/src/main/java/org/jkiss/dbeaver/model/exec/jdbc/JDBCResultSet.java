// Stand-in for the host platform: a java.sql.ResultSet of a JDBC session.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.ResultSet;

public interface JDBCResultSet extends ResultSet {
}
