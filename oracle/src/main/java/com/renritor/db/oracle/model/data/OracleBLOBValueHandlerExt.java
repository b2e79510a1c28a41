/*
 * Reads Oracle BLOB columns and returns JSON text content when a column's bytes turn out to be
 * binary JSON, and otherwise reads the column as the inherited handler would. A failure while
 * converting is only logged, and the value is read again by the parent. Conversion errors never
 * stop the fetch, but an SQLException from reading the blob itself still propagates.
 */
package com.renritor.db.oracle.model.data;

import java.sql.SQLException;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.oracle.data.OracleBLOBValueHandler;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class OracleBLOBValueHandlerExt extends OracleBLOBValueHandler {
    public static final OracleBLOBValueHandlerExt INSTANCE = new OracleBLOBValueHandlerExt();
    private static final Log log = Log.getLog(OracleBLOBValueHandlerExt.class);

    @Override
    @NotNull
    protected DBDContent fetchColumnValue(
        @NotNull DBCSession session, @NotNull JDBCResultSet resultSet, @NotNull DBSTypedObject type, int index)
        throws DBCException, SQLException {
        try {
            // tryFrom returns null for null, short or non-matching blobs, so only recognised
            // binary JSON leaves the method here.
            OracleContentJSON content = OracleContentJSON.tryFrom((JDBCSession) session, resultSet.getBlob(index));
            if (content != null) {
                return content;
            }
        } catch (DBException e) {
            log.error("Error reading JSON", e);
        }
        // This line is reached on a null result and after a logged DBException.
        return super.fetchColumnValue(session, resultSet, type, index);
    }

    @NotNull
    @Override
    public DBDContent getValueFromObject(
        @NotNull DBCSession session, @NotNull DBSTypedObject type, @Nullable Object object, boolean copy, boolean validateValue)
        throws DBCException
    {
        // TODO add handling strings as input JSON if type is JSON
        return super.getValueFromObject(session, type, object, copy, validateValue);
    }

}
