// Stand-in for the host platform: values as text.
package org.jkiss.dbeaver.model;

import java.util.Arrays;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public final class DBValueFormatting {

    private DBValueFormatting() {
    }

    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        return value instanceof Object[] array ? Arrays.deepToString(array) : String.valueOf(value);
    }
}
