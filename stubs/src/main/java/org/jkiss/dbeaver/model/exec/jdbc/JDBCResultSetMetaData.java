// Stand-in for the host platform: the columns of a JDBC result set, as the host reads them.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.util.List;

import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCColumnMetaData;

public interface JDBCResultSetMetaData {

    List<JDBCColumnMetaData> getAttributes();
}
