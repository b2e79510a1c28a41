/*
 * Helpers that turn Couchbase JSON results into DBeaver values. One raises the first server error
 * that carries a message. One maps a Java value to a DBeaver data kind. A mutually recursive pair
 * converts JsonObject and JsonArray trees into DBMapValue maps and plain lists, leaving scalars as
 * they are.
 */
package com.renritor.db.couchbase;

import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.exec.CBExecutionContext;
import com.renritor.db.couchbase.model.CBDataSource;
import com.renritor.ee.model.document.DBMapValue;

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

public class CBUtils {

    private static final Log log = Log.getLog(CBUtils.class);

    /**
     * A null or empty list returns at once. Otherwise the method throws for the first error whose
     * msg field is non-empty. Errors without a message are skipped, and if none has one, nothing
     * is thrown.
     */
    public static void checkAndThrowError(CBExecutionContext executionContext, List<JsonObject> errors) throws DBCException {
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
     * Checks are tried in order and the first match wins. Anything unmatched, including null
     * (instanceof is false for null), falls through to OBJECT.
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
     * Recurses depth-first through nested containers. For example, {"a":[1,{"b":2}]} becomes a
     * DBMapValue mapping a to a list holding 1 and a DBMapValue mapping b to 2.
     */
    public static Object getRawAttributeValue(@NotNull CBDataSource dataSource, Object value) {
        if (value instanceof JsonObject) {
            return makeRawMap(dataSource, (JsonObject) value);
        } else if (value instanceof JsonArray) {
            return makeRawList(dataSource, (JsonArray) value);
        }
        return value;
    }

    private static List<Object> makeRawList(@NotNull CBDataSource dataSource, JsonArray list) {
        List<Object> rawList = new ArrayList<>();
        for (Object item : list) {
            rawList.add(getRawAttributeValue(dataSource, item));
        }
        return rawList;
    }

    public static DBMapValue<CBDataSource> makeRawMap(@NotNull CBDataSource dataSource, JsonObject item) {
        // A LinkedHashMap keeps the keys in the order getNames returns them, so attributes appear
        // in that same order.
        Map<String, Object> rawMap = new LinkedHashMap<>();
        for (String name : item.getNames()) {
            Object value = getRawAttributeValue(dataSource, item.get(name));
            rawMap.put(name, value);
        }
        return new DBMapValue<>(dataSource, rawMap);
    }

}
