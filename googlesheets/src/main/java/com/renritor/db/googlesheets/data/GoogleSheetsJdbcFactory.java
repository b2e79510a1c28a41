/*
 * JDBC factory that changes only how result-set metadata is built, so CELL columns in query
 * results report their effective type.
 */
package com.renritor.db.googlesheets.data;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSetMetaData;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCFactoryDefault;

public class GoogleSheetsJdbcFactory extends JDBCFactoryDefault {
    @Override
    public JDBCResultSetMetaData createResultSetMetaData(JDBCResultSet resultSet) throws SQLException {
        return new GoogleSheetsJdbcResultSetMetaData(resultSet);
    }
}
