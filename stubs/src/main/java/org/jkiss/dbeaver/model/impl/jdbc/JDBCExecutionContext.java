// Stand-in for the host platform: where statements of a JDBC data source run.
package org.jkiss.dbeaver.model.impl.jdbc;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

public interface JDBCExecutionContext extends DBCExecutionContext {
}
