/*
 * Value handler, used as one shared instance, that shows a RowId by its own string form and passes
 * every other value to the generic object handler.
 */
package com.renritor.db.googlesheets.data;

import java.sql.RowId;

import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCObjectValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class GoogleSheetsRowIdValueHandler extends JDBCObjectValueHandler {
    public static final GoogleSheetsRowIdValueHandler INSTANCE = new GoogleSheetsRowIdValueHandler();

    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        // Unwrapping first lets a RowId held inside a value wrapper still be shown this way.
        Object raw = DBUtils.getRawValue(value);
        return raw instanceof RowId ? raw.toString() : super.getValueDisplayString(column, value, format);
    }
}
