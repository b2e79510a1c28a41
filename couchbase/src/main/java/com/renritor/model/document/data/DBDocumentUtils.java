package com.renritor.model.document.data;

import com.renritor.model.NoSQLDataType;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.utils.IntKeyMap;

/**
 * Helpers of document data sources.
 */
public final class DBDocumentUtils {

    private DBDocumentUtils() {
    }

    /** The types a JSON document's values have, keyed by their type id (the kind's ordinal). */
    public static IntKeyMap<NoSQLDataType> makeDocumentDataTypes(DBPDataSource dataSource) {
        IntKeyMap<NoSQLDataType> types = new IntKeyMap<>();
        String[][] names = {
            {"string", "STRING"}, {"number", "NUMERIC"}, {"boolean", "BOOLEAN"}, {"date", "DATETIME"},
            {"object", "STRUCT"}, {"array", "ARRAY"}, {"document", "DOCUMENT"}, {"any", "OBJECT"}};
        for (String[] name : names) {
            // valueOf throws IllegalArgumentException if a second name is not a DBPDataKind
            // constant.
            DBPDataKind kind = DBPDataKind.valueOf(name[1]);
            // The ordinal is both key and type id, so a kind listed twice would replace its
            // earlier entry.
            types.put(kind.ordinal(), new NoSQLDataType(dataSource, name[0], kind.ordinal(), kind));
        }
        return types;
    }
}
