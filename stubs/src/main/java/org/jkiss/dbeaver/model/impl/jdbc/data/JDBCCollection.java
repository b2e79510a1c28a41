// Stand-in for the host platform: an array value, its elements read into Java objects.
package org.jkiss.dbeaver.model.impl.jdbc.data;

import java.lang.reflect.Array;
import java.util.StringJoiner;

import org.jkiss.dbeaver.model.DBValueFormatting;
import org.jkiss.dbeaver.model.data.DBDCollection;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public class JDBCCollection implements DBDCollection {

    private final DBSDataType type;
    private final DBDValueHandler valueHandler;
    private final Object[] contents;

    public JDBCCollection(DBRProgressMonitor monitor, DBSDataType type, DBDValueHandler valueHandler, Object[] contents) {
        this.type = type;
        this.valueHandler = valueHandler;
        this.contents = contents;
    }

    /** A collection of the elements of a Java array (of objects or primitives). */
    public static JDBCCollection makeCollectionFromJavaArray(JDBCSession session, Object array) {
        Object[] contents = new Object[Array.getLength(array)];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = Array.get(array, i);
        }
        // Component type and value handler stay null here; DBeaver resolves both for the array.
        return new JDBCCollection(session.getProgressMonitor(), null, null, contents);
    }

    public DBSDataType getComponentType() {
        return type;
    }

    @Override
    public Object getRawValue() {
        return contents;
    }

    public JDBCCollection cloneValue(DBRProgressMonitor monitor) {
        return new JDBCCollection(monitor, type, valueHandler, contents.clone());
    }

    /** The elements between brackets[0] and brackets[1], separated by commas. */
    public String makeArrayString(char... brackets) {
        StringJoiner result = new StringJoiner(",", String.valueOf(brackets[0]), String.valueOf(brackets[1]));
        for (Object value : contents) {
            result.add(value == null ? "NULL" : DBValueFormatting.getDefaultValueDisplayString(value, DBDDisplayFormat.NATIVE));
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return makeArrayString('[', ']');
    }
}
