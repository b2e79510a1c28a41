// Stand-in for the host platform: array helpers.
package org.jkiss.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /** A new array: the elements of the one given, then the element. */
    @SuppressWarnings("unchecked")
    public static <T> T[] add(Class<T> type, T[] array, T element) {
        int length = array == null ? 0 : array.length;
        T[] result = (T[]) Array.newInstance(type, length + 1);
        if (length > 0) {
            System.arraycopy(array, 0, result, 0, length);
        }
        result[length] = element;
        return result;
    }

    public static <T> boolean contains(T[] array, T value) {
        return Arrays.asList(array).contains(value);
    }
}
