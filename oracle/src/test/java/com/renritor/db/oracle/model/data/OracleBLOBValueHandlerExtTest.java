/*
 * Reads the BLOB column DOC of SALES.DOCS through OracleBLOBValueHandlerExt. Row 1 must come back
 * as OracleContentJSON showing JSON text, and row 2 as plain JDBCContentBytes. The test then
 * replaces row 1's text, converts the content with getValueFromObject, binds it into an UPDATE,
 * and reads the row again to see the new text. A second read as OracleContentJSON shows that the
 * handler stored the edit in a form it recognises as JSON again.
 */
package com.renritor.db.oracle.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.renritor.db.oracle.OracleCatalog;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.JDBCContentBytes;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.junit.jupiter.api.Test;

class OracleBLOBValueHandlerExtTest {

    /** The column type, which the handlers don't read. */
    private static final DBSTypedObject BLOB = null;

    /**
     * Column index 1 is DOC, the only column selected, and the statement and result set close
     * before the content is used.
     */
    private static DBDContent read(JDBCSession session, int id) throws Exception {
        try (JDBCPreparedStatement statement = session.prepareStatement("SELECT DOC FROM SALES.DOCS WHERE ID = ?")) {
            statement.setInt(1, id);
            try (JDBCResultSet rows = statement.executeQuery()) {
                rows.next();
                return OracleBLOBValueHandlerExt.INSTANCE.fetchValueObject(session, rows, BLOB, 1);
            }
        }
    }

    @Test
    void showsOsonAsJsonTextAndWritesEditedTextBackAsOson() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try (JDBCSession session = dataSource.openSession(OracleCatalog.MONITOR, "Test")) {
            OracleContentJSON json = assertInstanceOf(OracleContentJSON.class, read(session, 1));
            assertEquals("{\"customer\":\"Ann\",\"items\":[{\"sku\":\"A-1\",\"qty\":2}],\"paid\":true}", json.toString());
            // Row 2's bytes are not taken as JSON, so the handler falls back to plain byte
            // content.
            assertInstanceOf(JDBCContentBytes.class, read(session, 2));

            json.updateContents("{\"customer\":\"Bob\",\"paid\":false}");
            // The edited JSON content goes back through the handler to get the value that
            // bindValueObject writes into the UPDATE's first parameter.
            DBDContent stored = OracleBLOBValueHandlerExt.INSTANCE.getValueFromObject(session, BLOB, json, true, true);
            try (JDBCPreparedStatement update = session.prepareStatement("UPDATE SALES.DOCS SET DOC = ? WHERE ID = 1")) {
                OracleBLOBValueHandlerExt.INSTANCE.bindValueObject(session, update, BLOB, 1, stored);
                update.executeUpdate();
            }
            assertEquals("{\"customer\":\"Bob\",\"paid\":false}", assertInstanceOf(OracleContentJSON.class, read(session, 1)).toString());
        } finally {
            // Closed in finally, after the session's try block has already closed the session.
            dataSource.close();
        }
    }
}
