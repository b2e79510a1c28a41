/*
 * Converts values in Couchbase result columns into CouchbaseDocument instances and formats them
 * for display. Incoming values are normalised by getValueFromObject: null, raw maps, documents and
 * nested DBMapValues all end up as a document. Fetching goes through the same path, and one shared
 * instance serves every column.
 */
package com.renritor.db.couchbase.data;

import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.model.CouchbaseDataSource;
import com.renritor.model.document.data.DBMapValue;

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

public class CouchbaseDocumentValueHandler implements DBDValueHandlerComposite {

    /**
     * The only instance the provider hands out; the handler keeps no fields, so sharing it is
     * harmless.
     */
    public static final CouchbaseDocumentValueHandler INSTANCE = new CouchbaseDocumentValueHandler();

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
    public String getValueDisplayString(
            @NotNull DBSTypedObject column,
            Object value,
            @NotNull DBDDisplayFormat format) {
        // Maps and DBDValue instances show their own toString text; all other values use the
        // framework's default formatting for the given format.
        if (value instanceof Map || value instanceof DBDValue) {
            return value.toString();
        } else {
            return DBValueFormatting.getDefaultValueDisplayString(value, format);
        }
    }

    @Override
    public Object getValueFromObject(@NotNull DBCSession session, @NotNull DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        CouchbaseDataSource dataSource = (CouchbaseDataSource) session.getDataSource();
        if (object == null) {
            return new CouchbaseDocument(dataSource, JsonObject.create());
        } else if (object instanceof Map) {
            return new CouchbaseDocument(dataSource, JsonObject.from((Map<String, Object>) object));
        } else if (object instanceof CouchbaseDocument) {
            return copy ? ((CouchbaseDocument) object).copy() : object;
        } else if (object instanceof DBMapValue) {
            Object parent = ((DBMapValue) object).getParent();
            if (parent instanceof CouchbaseDocument) {
                return copy ? ((CouchbaseDocument) parent).copy() : parent;
            } else {
                return new CouchbaseDocument(dataSource, JsonObject.from(((DBMapValue) object).getRawValue()));
            }
        } else {
            throw new DBCException("Unsupported struct type: " + object.getClass().getName());
        }
    }

    @Override
    public Object createNewValueObject(@NotNull DBCSession session, @NotNull DBSTypedObject type) throws DBCException {
        CouchbaseDataSource dataSource = (CouchbaseDataSource) session.getDataSource();
        // Matches the null branch of getValueFromObject: a new empty JSON object.
        return new CouchbaseDocument(dataSource, JsonObject.create());
    }

    @Override
    public void releaseValueObject(Object value) {

    }

    @NotNull
    @Override
    public DBCLogicalOperator[] getSupportedOperators(@NotNull DBSTypedObject attribute) {
        // The four comparison operators offered for any attribute handled here.
        return new DBCLogicalOperator[]{
                DBCLogicalOperator.EQUALS,
                DBCLogicalOperator.NOT_EQUALS,
                DBCLogicalOperator.LESS,
                DBCLogicalOperator.GREATER
        };
    }

    @Override
    public final Object fetchValueObject(@NotNull DBCSession session, @NotNull DBCResultSet resultSet, @NotNull DBSTypedObject type, int index) throws DBCException {
        // Column 0 is read whatever index is given, and copy is false, so a document already in
        // the result set comes back as the same object.
        Object value = resultSet.getAttributeValue(0);
        return getValueFromObject(session, type, value, false, false);
    }

    @Override
    public void bindValueObject(@NotNull DBCSession session, @NotNull DBCStatement statement, @NotNull DBSTypedObject type, int index, Object value) throws DBCException {

    }
}
