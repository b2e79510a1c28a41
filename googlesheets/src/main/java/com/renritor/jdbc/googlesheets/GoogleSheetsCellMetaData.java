package com.renritor.jdbc.googlesheets;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The metadata of the driver's result sets: CELL columns also tell the type of the values they hold.
 */
public interface GoogleSheetsCellMetaData extends ResultSetMetaData {

    /** The type of the calculated values of the column (1-based), or of the column itself where it is no CELL. */
    JDBCType getEffectiveColumnType(int column) throws SQLException;
}
