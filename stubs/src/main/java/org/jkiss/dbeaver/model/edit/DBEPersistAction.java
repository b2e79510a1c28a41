// Stand-in for the host platform: one step that saves a change, as an SQL script.
package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBEPersistAction {

    String getTitle();

    String getScript();

    /** Runs after the script (none for a direct action), with its error or null. */
    default void afterExecute(DBCSession session, Throwable error) throws DBCException {
    }
}
