// Stand-in for the host platform: where statements run.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();

    default DBCSession openSession(DBRProgressMonitor monitor, String title) throws DBException {
        throw new DBException("No session can be opened in " + getClass().getSimpleName());
    }
}
