// Stand-in for the host platform: turns values into display text.
package org.jkiss.dbeaver.model;

import java.lang.reflect.Array;
import java.util.StringJoiner;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public final class DBValueFormatting {

    private DBValueFormatting() {
    }

    /** The value as text; a Java array as its elements in brackets. */
    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        // The format is passed on but never changes the text here, unlike DBeaver, where it does.
        if (value == null || !value.getClass().isArray()) {
            return String.valueOf(value);
        }
        StringJoiner result = new StringJoiner(", ", "[", "]");
        for (int i = 0; i < Array.getLength(value); i++) {
            result.add(getDefaultValueDisplayString(Array.get(value, i), format));
        }
        return result.toString();
    }
}
