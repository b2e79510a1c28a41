// Stand-in for the host platform: a piece of work on an open data source.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public interface DBCSession extends AutoCloseable {

    DBCExecutionContext getExecutionContext();

    default DBPDataSource getDataSource() {
        return getExecutionContext().getDataSource();
    }

    default DBRProgressMonitor getProgressMonitor() {
        // A fresh idle monitor on each call here, whereas DBeaver returns the session's own
        // monitor.
        return new VoidProgressMonitor();
    }

    DBCStatement prepareStatement(DBCStatementType type, String query, boolean scrollable, boolean updatable,
                                  boolean returnGeneratedKeys) throws DBCException;

    @Override
    void close();
}
