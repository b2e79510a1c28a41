// Stand-in for the host platform: where statements run.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCExecutionContext {

    DBPDataSource getDataSource();

    default DBCSession openSession(DBRProgressMonitor monitor, String title) {
        throw new IllegalArgumentException("No session can be opened in " + getClass().getSimpleName());
    }
}
