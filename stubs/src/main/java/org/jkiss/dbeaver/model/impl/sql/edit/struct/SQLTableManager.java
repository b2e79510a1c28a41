// Stand-in for the host platform: a manager of tables and of the objects nested in them.
package org.jkiss.dbeaver.model.impl.sql.edit.struct;

import java.util.Map;

import org.jkiss.dbeaver.model.impl.sql.edit.SQLStructEditor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class SQLTableManager<OBJECT extends DBSObject, CONTAINER extends DBSObject> extends SQLStructEditor<OBJECT, CONTAINER> {

    /** The types of the objects nested in the table. */
    public abstract Class<? extends DBSObject>[] getChildTypes();

    /** What goes between the clauses of a statement. */
    protected String getDelimiter(Map<String, Object> options) {
        return "\n";
    }
}
