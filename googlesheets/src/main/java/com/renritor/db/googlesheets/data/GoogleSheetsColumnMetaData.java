/*
 * Column metadata that takes its type ID and data kind from a JDBCType given by the caller instead
 * of the declared column type; the result-set metadata builds it only for CELL columns.
 */
package com.renritor.db.googlesheets.data;

import java.sql.JDBCType;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCColumnMetaData;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCResultSetMetaDataImpl;

/**
 * Reports the effective type of a CELL column instead of its declared type.
 */
public class GoogleSheetsColumnMetaData extends JDBCColumnMetaData {
    private final JDBCType effectiveType;

    public GoogleSheetsColumnMetaData(
            JDBCResultSetMetaDataImpl resultSet,
            int ordinalPosition,
            JDBCType effectiveType) throws SQLException {
        super(resultSet, ordinalPosition);
        this.effectiveType = effectiveType;
    }

    @Override
    public int getTypeID() {
        // For example, JDBCType.DOUBLE gives Types.DOUBLE, so tools see the computed type rather
        // than CELL.
        return effectiveType.getVendorTypeNumber();
    }

    @Override
    public DBPDataKind getDataKind() {
        return JDBCDataSource.getDataKind(effectiveType.getName(), getTypeID());
    }
}
