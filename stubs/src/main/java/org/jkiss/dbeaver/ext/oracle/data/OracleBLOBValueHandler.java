// Stand-in for the host platform: reads, copies and binds the values of Oracle BLOB columns.
package org.jkiss.dbeaver.ext.oracle.data;

import java.sql.Blob;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCContentBytes;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCContentChars;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class OracleBLOBValueHandler {

    /** The value of the column (1-based) of the current row. */
    public DBDContent fetchValueObject(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        try {
            return fetchColumnValue(session, resultSet, type, index);
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    protected DBDContent fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index)
        throws DBCException, SQLException {
        Blob blob = resultSet.getBlob(index);
        return new JDBCContentBytes(blob == null ? null : blob.getBytes(1, (int) blob.length()));
    }

    /** The value to store of what the value editor gives: content (copied where asked) or bytes. */
    public DBDContent getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue)
        throws DBCException {
        if (object instanceof JDBCContentChars chars) {
            return copy ? chars.cloneValue(null) : chars;
        }
        if (object instanceof DBDContent content) {
            return content;
        }
        if (object == null || object instanceof byte[]) {
            return new JDBCContentBytes((byte[]) object);
        }
        throw new DBCException("Cannot store " + object.getClass().getName() + " in a BLOB", null);
    }

    /** Binds the value as the statement's parameter. */
    public void bindValueObject(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index, DBDContent value)
        throws DBCException {
        if (value instanceof JDBCContentChars chars) {
            chars.bindParameter(session, statement, type, index);
        } else {
            ((JDBCContentBytes) value).bindParameter(session, statement, type, index);
        }
    }
}
