// Stand-in for the host platform: makes a driver's statement when the session asks for it.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;

public interface JDBCObjectSupplier<T> {

    T get() throws SQLException;
}
