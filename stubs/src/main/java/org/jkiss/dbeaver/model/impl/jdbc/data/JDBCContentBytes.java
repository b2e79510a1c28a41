// Stand-in for the host platform: binary content of a column.
package org.jkiss.dbeaver.model.impl.jdbc.data;

import java.sql.SQLException;
import java.util.HexFormat;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCContentBytes implements DBDContent {

    private final byte[] data;

    public JDBCContentBytes(byte[] data) {
        this.data = data;
    }

    public void bindParameter(JDBCSession session, JDBCPreparedStatement preparedStatement, DBSTypedObject columnType, int paramIndex)
        throws DBCException {
        try {
            preparedStatement.setBytes(paramIndex, data);
        } catch (SQLException e) {
            throw new DBCException(e, session.getExecutionContext());
        }
    }

    /** The bytes in hexadecimal. */
    @Override
    public String toString() {
        return data == null ? null : HexFormat.of().formatHex(data);
    }
}
