/*
 * Result-set metadata that builds the effective-type column metadata for CELL columns when the
 * driver's own metadata can supply that type.
 */
package com.renritor.db.googlesheets.data;

import com.renritor.jdbc.googlesheets.GoogleSheetsCellMetaData;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCColumnMetaData;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCResultSetMetaDataImpl;

public class GoogleSheetsJdbcResultSetMetaData extends JDBCResultSetMetaDataImpl {
    public GoogleSheetsJdbcResultSetMetaData(JDBCResultSet resultSet) throws SQLException {
        super(resultSet);
    }

    @Override
    protected JDBCColumnMetaData createColumnMetaDataImpl(int ordinalPosition) throws SQLException {
        // ordinalPosition is zero-based but JDBC metadata is one-based, hence the +1 in both
        // calls; the first column is position 0 here and column 1 to the driver.
        if (original instanceof GoogleSheetsCellMetaData metadata
                && "CELL".equals(original.getColumnTypeName(ordinalPosition + 1))) {
            return new GoogleSheetsColumnMetaData(
                    this,
                    ordinalPosition,
                    metadata.getEffectiveColumnType(ordinalPosition + 1));
        }
        // Any other column, or metadata from another driver, keeps the default handling.
        return super.createColumnMetaDataImpl(ordinalPosition);
    }
}
