// Stand-in for the host platform: the instance of a data source with its execution contexts (one here).
package org.jkiss.dbeaver.model.impl.jdbc;

import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class JDBCRemoteInstance {

    private final JDBCExecutionContext defaultContext;

    public JDBCRemoteInstance(JDBCExecutionContext defaultContext) {
        this.defaultContext = defaultContext;
    }

    /**
     * The meta flag is ignored; DBeaver may return a separate metadata context.
     */
    public JDBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return defaultContext;
    }

    public List<JDBCExecutionContext> getAllContexts() {
        return List.of(defaultContext);
    }
}
