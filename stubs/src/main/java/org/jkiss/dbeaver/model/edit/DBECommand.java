// Stand-in for the host platform: a pending change of one object, saved as persist actions.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBECommand<OBJECT extends DBSObject> {

    OBJECT getObject();

    /** The actions that save the change; none for a command that its manager saves itself. */
    default DBEPersistAction[] getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                 Map<String, Object> options) throws DBException {
        return new DBEPersistAction[0];
    }

    /** Joins this command with the one queued before it; null when nothing is left to do. */
    default DBECommand<?> merge(DBECommand<?> prevCommand, Map<Object, Object> userParams) {
        return this;
    }

    /** Called after the actions ran. */
    default void updateModel() {
    }
}
