package com.renritor.model.document.data;

import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDValue;

/**
 * A JSON object of a document as a map of its fields; nested objects are DBMapValues too, lists
 * are Lists. The parent is what the map belongs to (the document), or null.
 */
public class DBMapValue<DS extends DBPDataSource> implements DBDValue {

    private final DS dataSource;
    private final Object parent;
    private final Map<String, Object> contents;
    private boolean modified;

    public DBMapValue(DS dataSource, Object parent, Map<String, Object> contents) {
        this.dataSource = dataSource;
        this.parent = parent;
        this.contents = contents;
    }

    public DS getDataSource() {
        return dataSource;
    }

    public Object getParent() {
        return parent;
    }

    /** The fields, with nested objects as plain maps. */
    @Override
    public Map<String, Object> getRawValue() {
        // Built fresh on every call, so edits to the result never reach contents; the
        // LinkedHashMap keeps the order contents iterates in.
        Map<String, Object> raw = new java.util.LinkedHashMap<>();
        contents.forEach((name, value) -> raw.put(name, toRaw(value)));
        return raw;
    }

    private static Object toRaw(Object value) {
        if (value instanceof DBMapValue<?> map) {
            return map.getRawValue();
        } else if (value instanceof java.util.List<?> list) {
            // Stream.toList gives an unmodifiable list.
            return list.stream().map(DBMapValue::toRaw).toList();
        }
        return value;
    }

    public Map<String, Object> getAttributes() {
        // The live map: writes through it bypass setAttributeValue and leave isModified false.
        return contents;
    }

    public Object getAttributeValue(String name) {
        // Null both for an absent field and for a field stored as null.
        return contents.get(name);
    }

    public void setAttributeValue(String name, Object value) {
        contents.put(name, value);
        modified = true;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public String toString() {
        return String.valueOf(getRawValue());
    }
}
