// Stand-in for the host platform: DDL generated from a table's columns.
package org.jkiss.dbeaver.model.struct;

import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public final class DBStructUtils {

    private DBStructUtils() {
    }

    /** CREATE TABLE with each column's name, type and NOT NULL. */
    public static String generateTableDDL(DBRProgressMonitor monitor, GenericTableBase table, Map<String, Object> options, boolean addComments) throws DBException {
        // Columns only, with no keys or comments, unlike DBeaver, and addComments is ignored.
        StringJoiner columns = new StringJoiner(",\n", "CREATE TABLE " + table.getFullyQualifiedName(DBPEvaluationContext.DDL) + " (\n", "\n);\n");
        for (GenericTableColumn column : table.getAttributes(monitor)) {
            columns.add("    " + column.getName() + " " + column.getTypeName().trim() + (column.isRequired() ? " NOT NULL" : ""));
        }
        return columns.toString();
    }
}
