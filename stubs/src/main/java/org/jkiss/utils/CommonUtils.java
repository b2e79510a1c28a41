// Stand-in for the host platform: small string and enum helpers.
package org.jkiss.utils;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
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

    public static <T extends Enum<T>> T fromOrdinal(Class<T> type, int ordinal) {
        return type.getEnumConstants()[ordinal];
    }
}
