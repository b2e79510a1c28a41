// Stand-in for the host platform: an object manager that makes new objects and saves them.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBEObjectMaker<OBJECT extends DBSObject, CONTAINER> {

    /** A new, not yet saved, child of the container; its configurator fills it next. */
    OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, Object copyFrom,
                           Map<String, Object> options) throws DBException;

    /** Saves the new object once it is configured. */
    void saveNewObject(DBRProgressMonitor monitor, OBJECT object) throws DBException;
}
