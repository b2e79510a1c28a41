/*
 * A value handler that presents Couchbase values as JSON documents. Values fetched from a result
 * set, or supplied when creating or converting a value, are normalized into CBDocument instances
 * bound to the session's data source. Display strings come from the value's own toString for maps
 * and DBeaver values, and from default formatting otherwise.
 */
package com.renritor.db.couchbase.data;

import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.model.CBDataSource;

import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.data.DBDValueHandlerComposite;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCLogicalOperator;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CBDocumentValueHandler implements DBDValueHandlerComposite {

    /**
     * CBValueHandlerProvider hands out this single instance for every typed object. The handler
     * has no fields, so sharing it needs no coordination.
     */
    public static final CBDocumentValueHandler INSTANCE = new CBDocumentValueHandler();

    @NotNull
    @Override
    public Class<Object> getValueObjectType(@NotNull DBSTypedObject attribute) {
        return Object.class;
    }

    @NotNull
    @Override
    public String getValueContentType(@NotNull DBSTypedObject attribute) {
        return "text/json";
    }

    @NotNull
    @Override
    public String getValueDisplayString(@NotNull DBSTypedObject column, Object value, @NotNull DBDDisplayFormat format) {
        // Maps and DBDValue objects are shown through their own toString. Everything else, such as
        // a number or a string, gets DBeaver's default formatting for the requested display
        // format.
        if (value instanceof Map || value instanceof DBDValue) {
            return value.toString();
        }
        return DBValueFormatting.getDefaultValueDisplayString(value, format);
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        // The result is always a CBDocument or an exception. Null becomes an empty document rather
        // than null, so callers never need a null check.
        if (object == null) {
            return new CBDocument((CBDataSource) session.getDataSource(), JsonObject.create());
        } else if (object instanceof Map) {
            // A plain Map, such as {"id":1}, is wrapped as a new document with the same keys. The
            // session's data source must be a CBDataSource, or the cast fails.
            return new CBDocument((CBDataSource) session.getDataSource(), JsonObject.from((Map) object));
        } else if (object instanceof CBDocument) {
            // With copy set, the caller gets a separate CBDocument, so loading new content into
            // one does not replace the other's rawValue. Without copy, the same instance is
            // returned.
            return copy ? ((CBDocument) object).copy() : object;
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) throws DBCException {
        // A new value starts as an empty JSON object bound to the session's data source.
        return new CBDocument((CBDataSource) session.getDataSource(), JsonObject.create());
    }

    @Override
    public void releaseValueObject(Object value) {

    }

    @NotNull
    @Override
    public DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        // Only these four comparisons are offered when filtering on a document value. LIKE and IS
        // NULL, for example, are not available.
        return new DBCLogicalOperator[] {
            DBCLogicalOperator.EQUALS,
            DBCLogicalOperator.NOT_EQUALS,
            DBCLogicalOperator.LESS,
            DBCLogicalOperator.GREATER,
        };
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int columnIndex) throws DBCException {
        // The value is read from result-set attribute 0 and normalized by getValueFromObject,
        // without copying or validation.
        Object rawValue = resultSet.getAttributeValue(0);
        return getValueFromObject(session, type, rawValue, false, false);
    }

    @Override
    public void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int paramIndex, Object value) throws DBCException {
    }
}
