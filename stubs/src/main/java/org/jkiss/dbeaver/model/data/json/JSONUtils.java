// Stand-in for the host platform: reads JSON documents as maps.
package org.jkiss.dbeaver.model.data.json;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public final class JSONUtils {

    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private JSONUtils() {
    }

    public static Map<String, Object> parseMap(Gson gson, Reader reader) {
        Map<String, Object> map = gson.fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        return map == null ? new LinkedHashMap<>() : map;
    }

    /** The member object, or an empty map when there is none. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getObject(Map<String, Object> map, String name) {
        return map.get(name) instanceof Map<?, ?> object ? (Map<String, Object>) object : new LinkedHashMap<>();
    }

    public static String getString(Map<String, Object> map, String name) {
        Object value = map.get(name);
        return value == null ? null : value.toString();
    }

    public static int getInteger(Map<String, Object> map, String name) {
        return map.get(name) instanceof Number number ? number.intValue() : 0;
    }

    public static Double getDouble(Map<String, Object> map, String name) {
        return map.get(name) instanceof Number number ? number.doubleValue() : null;
    }

    public static long getLong(Map<String, Object> map, String name, long defaultValue) {
        return map.get(name) instanceof Number number ? number.longValue() : defaultValue;
    }
}
