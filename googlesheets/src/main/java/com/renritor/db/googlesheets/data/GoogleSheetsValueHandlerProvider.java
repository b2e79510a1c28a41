/*
 * Chooses a value handler for this driver by column type: ROWID columns and CELL columns each get
 * their own handler.
 */
package com.renritor.db.googlesheets.data;

import java.sql.Types;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class GoogleSheetsValueHandlerProvider implements DBDValueHandlerProvider {
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject type) {
        // The numeric ROWID check runs first, so it wins whatever the type name is.
        if (type.getTypeID() == Types.ROWID) {
            return GoogleSheetsRowIdValueHandler.INSTANCE;
        }
        // Returning null leaves any other type to the remaining providers.
        return "CELL".equals(type.getTypeName()) ? GoogleSheetsValueHandler.INSTANCE : null;
    }
}
