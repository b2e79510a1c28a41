// Stand-in for the host platform: array helpers.
package org.jkiss.utils;

import java.util.Arrays;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> boolean contains(T[] array, T value) {
        return Arrays.asList(array).contains(value);
    }
}
