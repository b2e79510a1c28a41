// Stand-in for the host platform: small string and enum helpers.
package org.jkiss.utils;

import java.util.Collection;
import java.util.Map;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    /** The value as a boolean (a Boolean, or text "true"), or the default when it is null. */
    public static boolean getBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : value instanceof Boolean bool ? bool : Boolean.parseBoolean(value.toString());
    }

    public static boolean isEmptyTrimmed(String value) {
        return value == null || value.isBlank();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /** The number in the text, or 0 where it holds none. */
    public static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(Object value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String notEmpty(String value) {
        return value == null ? "" : value;
    }

    /** The number in the text, or the default when there is none. */
    public static int toInt(String value, int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    public static boolean toBoolean(Object value) {
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** The constant of that name, or the default when the name is empty or names none. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name, T defaultValue) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return defaultValue;
    }

    public static <T extends Enum<T>> T valueOf(Class<T> type, String name) {
        return valueOf(type, name, null);
    }

    public static <T extends Enum<T>> T fromOrdinal(Class<T> type, int ordinal) {
        return type.getEnumConstants()[ordinal];
    }

    /** The value read as a boolean, or the default when there is none. */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        return value == null ? defaultValue : toBoolean(value);
    }

    public static <T> java.util.Collection<T> safeCollection(java.util.Collection<T> value) {
        return value == null ? java.util.List.of() : value;
    }

    public static String trim(String value) {
        return value == null ? null : value.trim();
    }

    /** The option as a boolean: false when it is missing. */
    public static boolean getOption(Map<String, Object> options, String name) {
        return options != null && toBoolean(options.get(name));
    }

    @SafeVarargs
    public static <T> T[] array(T... elements) {
        return elements;
    }
}
