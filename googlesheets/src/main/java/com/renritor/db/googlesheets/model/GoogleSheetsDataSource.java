/*
 * Generic data source for spreadsheets that plugs in its own SQL dialect and JDBC factory and
 * gives other classes access to the underlying driver connection. CELL types take a separate
 * data-kind path, and a refresh first tells every open driver connection to reload its metadata so
 * the table column caches notice the change.
 */
package com.renritor.db.googlesheets.model;

import com.renritor.db.googlesheets.data.GoogleSheetsJdbcFactory;
import com.renritor.jdbc.googlesheets.GoogleSheetsConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCRemoteInstance;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GoogleSheetsDataSource extends GenericDataSource {
    public GoogleSheetsDataSource(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer container,
            GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel, new GoogleSheetsSQLDialect());
    }

    @Override
    protected JDBCFactory createJdbcFactory() {
        return new GoogleSheetsJdbcFactory();
    }

    /**
     * Callers such as the browser URL builder and column cache use this to reach driver-specific
     * calls.
     */
    public GoogleSheetsConnection getConnection(DBRProgressMonitor monitor) throws DBException {
        JDBCExecutionContext context = getDefaultInstance().getDefaultContext(monitor, true);
        if (context == null) {
            throw new DBException("Default context not found");
        }
        try {
            // unwrap fails with SQLException if the pooled connection is not the driver's own
            // type, which is reported as DBException.
            return context.getConnection(monitor).unwrap(GoogleSheetsConnection.class);
        } catch (SQLException e) {
            throw new DBException("Error accessing Google Sheets connection", e);
        }
    }

    @Override
    public DBPDataKind resolveDataKind(String typeName, int valueType) {
        // CELL skips the generic override and is resolved by the base type mapping from the given
        // value type, which the meta model sets to the effective type.
        if ("CELL".equals(typeName)) {
            return getDataKind(typeName, valueType);
        }
        return super.resolveDataKind(typeName, valueType);
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        try {
            for (JDBCRemoteInstance instance : getAvailableInstances()) {
                for (JDBCExecutionContext context : instance.getAllContexts()) {
                    // Only connections that exist and are still open are told to reload.
                    Connection connection = context.getConnection(monitor, false);
                    if (connection != null && !connection.isClosed()) {
                        connection.unwrap(GoogleSheetsConnection.class).refreshMetadata();
                    }
                }
            }
        } catch (SQLException e) {
            // A failure on any connection stops the loop and the generic refresh does not run.
            throw new DBException("Error refreshing Google Sheets metadata", e);
        }
        // The driver metadata is reloaded before the generic refresh so rebuilt caches read the
        // new structure.
        return super.refreshObject(monitor);
    }
}
