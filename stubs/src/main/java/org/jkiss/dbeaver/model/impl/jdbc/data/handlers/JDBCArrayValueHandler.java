// Stand-in for the host platform: reads java.sql.Array values into collections.
package org.jkiss.dbeaver.model.impl.jdbc.data.handlers;

import java.sql.Array;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCCollection;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCArrayValueHandler extends JDBCObjectValueHandler {

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        if (object instanceof Array array) {
            try {
                return JDBCCollection.makeCollectionFromJavaArray((JDBCSession) session, array.getArray());
            } catch (SQLException e) {
                throw new DBCException(e, session.getExecutionContext());
            }
        }
        return object;
    }

    /** A collection as its elements in brackets. */
    @Override
    public String getValueDisplayString(DBSTypedObject column, Object value, DBDDisplayFormat format) {
        return value instanceof DBDCollection ? value.toString() : super.getValueDisplayString(column, value, format);
    }
}
