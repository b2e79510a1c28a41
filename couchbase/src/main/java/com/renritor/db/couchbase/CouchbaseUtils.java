/*
 * Helpers that turn Couchbase JSON into framework values. Error lists from query responses become
 * a DBCException. Values are classified into data kinds by runtime type. Nested JsonObject and
 * JsonArray trees are converted recursively into DBMapValue maps and plain lists, with the same
 * parent carried down every level.
 */
package com.renritor.db.couchbase;

import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.exec.CouchbaseExecutionContext;
import com.renritor.db.couchbase.model.CouchbaseDataSource;
import com.renritor.model.document.data.DBMapValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.utils.CommonUtils;

public class CouchbaseUtils {

    private static final Log log = Log.getLog(CouchbaseUtils.class);

    /**
     * A null or empty list returns at once. Otherwise the first entry with a non-empty "msg" is
     * thrown as a DBCException tied to the execution context. Entries without a message are
     * skipped, so a list where no entry has a message returns normally.
     */
    public static void checkAndThrowError(CouchbaseExecutionContext executionContext, List<JsonObject> errors) throws DBCException {
        if (CommonUtils.isEmpty(errors)) {
            return;
        }

        for (JsonObject errDesc : errors) {
            String errorMessage = errDesc.getString("msg");
            errDesc.getInt("code");
            if (!CommonUtils.isEmpty(errorMessage)) {
                throw new DBCException(errorMessage, null, executionContext);
            }
        }
    }

    /**
     * Branches are tested in order and a null value matches none of them, so it falls through to
     * OBJECT. For example, an Integer gives NUMERIC and a nested JsonObject gives STRUCT.
     */
    public static DBPDataKind getAttributeKind(Object value) {
        if (value instanceof String) {
            return DBPDataKind.STRING;
        } else if (value instanceof Number) {
            return DBPDataKind.NUMERIC;
        } else if (value instanceof Boolean) {
            return DBPDataKind.BOOLEAN;
        } else if (value instanceof Date) {
            return DBPDataKind.DATETIME;
        } else if (value instanceof JsonObject) {
            return DBPDataKind.STRUCT;
        } else if (value instanceof JsonArray) {
            return DBPDataKind.ARRAY;
        } else {
            return DBPDataKind.OBJECT;
        }
    }

    /**
     * The recursion entry point. Objects become DBMapValue, arrays become List, and anything else,
     * including null, is returned unchanged. The parent is passed down without change, so every
     * nested map refers to the same parent.
     */
    public static Object getRawAttributeValue(@NotNull CouchbaseDataSource dataSource, Object parent, Object value) {
        if (value instanceof JsonObject) {
            return makeRawMap(dataSource, parent, (JsonObject) value);
        } else if (value instanceof JsonArray) {
            return makeRawList(dataSource, parent, (JsonArray) value);
        } else {
            return value;
        }
    }

    private static List<Object> makeRawList(@NotNull CouchbaseDataSource dataSource, Object parent, JsonArray list) {
        List<Object> rawList = new ArrayList<>();
        for (Object o : list) {
            rawList.add(getRawAttributeValue(dataSource, parent, o));
        }
        return rawList;
    }

    /**
     * LinkedHashMap keeps the order returned by getNames(). For example, {"a":{"b":[1,{"c":2}]}}
     * becomes map a, then map b, then the list [1, map{c=2}].
     */
    public static DBMapValue<CouchbaseDataSource> makeRawMap(@NotNull CouchbaseDataSource dataSource, Object parent, JsonObject item) {
        Map<String, Object> rawMap = new LinkedHashMap<>();
        for (String key : item.getNames()) {
            Object value = getRawAttributeValue(dataSource, parent, item.get(key));
            rawMap.put(key, value);
        }
        return new DBMapValue<>(dataSource, parent, rawMap);
    }

}
