// Stand-in for the host platform: text content of a column.
package org.jkiss.dbeaver.model.impl.jdbc.data;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCContentChars implements DBDContent {

    private final DBCExecutionContext executionContext;
    private String data;

    public JDBCContentChars(DBCExecutionContext executionContext, String data) {
        this.executionContext = executionContext;
        this.data = data;
    }

    public JDBCContentChars(JDBCContentChars source) {
        this(source.executionContext, source.data);
    }

    /** The text as UTF-8 bytes. */
    public InputStream getContentStream() {
        return new ByteArrayInputStream(data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8));
    }

    /** Replaces the text, as the value editor does. */
    public void updateContents(String text) {
        this.data = text;
    }

    public JDBCContentChars cloneValue(DBRProgressMonitor monitor) {
        return new JDBCContentChars(this);
    }

    public void bindParameter(JDBCSession session, JDBCPreparedStatement preparedStatement, DBSTypedObject columnType, int paramIndex)
        throws DBCException {
        try {
            preparedStatement.setString(paramIndex, data);
        } catch (SQLException e) {
            throw new DBCException(e, executionContext);
        }
    }

    @Override
    public String toString() {
        return data;
    }
}
