/*
 * Meta model that makes the generic layer build this driver's data source and table classes. While
 * reading table columns it replaces the value type of CELL columns with the effective type the
 * driver reports, so each such column is shown with the type of its computed values.
 */
package com.renritor.db.googlesheets.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GoogleSheetsMetaModel extends GenericMetaModel {
    @Override
    public GenericTableBase createTableOrViewImpl(
            GenericStructContainer container,
            String tableName,
            String type,
            JDBCResultSet dbResult) {
        // Every table or view from the catalog becomes a GoogleSheetsTable, which reads its
        // IS_WRITABLE flag from this same row.
        return new GoogleSheetsTable(container, tableName, type, dbResult);
    }

    @Override
    public GenericDataSource createDataSourceImpl(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer container) throws DBException {
        return new GoogleSheetsDataSource(monitor, container, this);
    }

    @Override
    public GenericTableColumn fetchTableColumn(
            JDBCSession session,
            GenericStructContainer owner,
            GenericTableBase table,
            JDBCResultSet dbResult) throws DBException {
        // The generic column is built first; only its value type is changed afterwards.
        GenericTableColumn column = super.fetchTableColumn(session, owner, table, dbResult);
        if ("CELL".equals(column.getTypeName())) {
            try {
                // EFFECTIVE_DATA_TYPE is read from the same column-listing row; a missing or
                // unreadable value raises SQLException, reported as DBException, and the column is
                // not returned.
                column.setValueType(dbResult.getInt("EFFECTIVE_DATA_TYPE"));
            } catch (SQLException e) {
                throw new DBException("Error reading Google Sheets calculated column type", e);
            }
        }
        return column;
    }
}
