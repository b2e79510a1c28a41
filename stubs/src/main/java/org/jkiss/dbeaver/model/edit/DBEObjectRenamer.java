// Stand-in for the host platform: a manager that renames objects.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBEObjectRenamer<OBJECT extends DBSObject> {

    void renameObject(DBECommandContext commandContext, OBJECT object, Map<String, Object> options, String newName) throws DBException;
}
