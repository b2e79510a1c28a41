// Stand-in for the host platform: a server instance: where execution contexts are opened.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSInstance extends DBSObject {

    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);

    DBCExecutionContext openIsolatedContext(DBRProgressMonitor monitor, String purpose, DBCExecutionContext initFrom) throws DBException;

    void shutdown(DBRProgressMonitor monitor);
}
