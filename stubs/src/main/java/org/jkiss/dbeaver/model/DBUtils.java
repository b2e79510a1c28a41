// Stand-in for the host platform: helpers over model objects.
package org.jkiss.dbeaver.model;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.data.DBDValue;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTable;

public final class DBUtils {

    private static final Pattern PLAIN_NAME = Pattern.compile("[a-z_][a-z0-9_$]*");
    private static final Pattern PLAIN_UPPER_NAME = Pattern.compile("[A-Z][A-Z0-9_$#]*");

    private DBUtils() {
    }

    /** The names joined by dots, each quoted where it is not a plain lower-case name. */
    public static String getFullQualifiedName(DBPDataSource dataSource, DBPNamedObject... path) {
        // A fixed dot and a fixed lower-case test decide the quoting here; DBeaver takes both from
        // the data source's SQL dialect.
        return Arrays.stream(path).map(DBPNamedObject::getName)
            .map(name -> PLAIN_NAME.matcher(name).matches() ? name : '"' + name.replace("\"", "\"\"") + '"')
            .collect(Collectors.joining("."));
    }

    /** The object's name, quoted where it is not a plain upper-case name. */
    public static String getQuotedIdentifier(DBSObject object) {
        return getQuotedIdentifier(object.getDataSource(), object.getName());
    }

    /** The name, quoted where it is not a plain upper-case name. */
    public static String getQuotedIdentifier(DBPDataSource dataSource, String name) {
        // Only names matching the upper-case pattern stay unquoted here; DBeaver asks the dialect.
        return PLAIN_UPPER_NAME.matcher(name).matches() ? name : '"' + name.replace("\"", "\"\"") + '"';
    }

    /** Tells the views that the object changed; the stand-in has no views to tell. */
    public static void fireObjectUpdate(DBSObject object) {
    }

    /** Orders objects by name. */
    public static <T extends DBPNamedObject> Comparator<T> nameComparator() {
        return Comparator.comparing(DBPNamedObject::getName);
    }

    /** Opens a session on the data source of the object, for reading metadata. */
    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String title) {
        if (object.getDataSource() instanceof JDBCDataSource dataSource) {
            return dataSource.openSession(monitor, title);
        }
        return object.getDataSource().getDefaultContext(monitor, true).openSession(monitor, title);
    }

    /** The plain value of a value object, or the value itself. */
    public static Object getRawValue(Object value) {
        return value instanceof DBDValue rich ? rich.getRawValue() : value;
    }

    /** The database object itself, or the one a navigator node shows; else null. */
    public static DBSObject getFromObject(Object object) {
        if (object instanceof DBNDatabaseNode node) {
            return node.getObject();
        }
        return object instanceof DBSObject dbObject ? dbObject : null;
    }

    public static boolean isSystemObject(DBSObject object) {
        return object instanceof DBPSystemObject systemObject && systemObject.isSystem();
    }

    public static boolean isView(DBSEntity entity) {
        return entity instanceof DBSTable table && table.isView();
    }

    /** The object of that name, or null. */
    public static <T extends DBPNamedObject> T findObject(java.util.Collection<T> objects, String name) {
        return objects.stream().filter(object -> name.equals(object.getName())).findFirst().orElse(null);
    }
}
