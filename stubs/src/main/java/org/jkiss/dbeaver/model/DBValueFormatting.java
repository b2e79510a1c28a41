// Stand-in for the host platform: turns values into display text.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.data.DBDDisplayFormat;

public final class DBValueFormatting {

    private DBValueFormatting() {
    }

    public static String getDefaultValueDisplayString(Object value, DBDDisplayFormat format) {
        return String.valueOf(value);
    }
}
