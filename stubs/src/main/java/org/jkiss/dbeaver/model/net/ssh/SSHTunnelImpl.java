// Stand-in for the host platform: the SSH tunnel. No SSH server can be reached here and the database
// is on this machine, so it forwards nothing: it is open from initializeHandler until invalidateHandler,
// which closes it and runs its close listeners.
package org.jkiss.dbeaver.model.net.ssh;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWTunnel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SSHTunnelImpl implements DBWTunnel {

    private final List<Runnable> closeListeners = new ArrayList<>();

    /**
     * Returns null, so the connection keeps its own host and port; the platform's tunnel opens an
     * SSH session and returns settings pointing at a forwarded local port.
     */
    @Override
    public DBPConnectionConfiguration initializeHandler(DBRProgressMonitor monitor, DBPPlatform platform, DBWHandlerConfiguration configuration,
                                                        DBPConnectionConfiguration connectionInfo) {
        return null;
    }

    @Override
    public void invalidateHandler(DBRProgressMonitor monitor, DBPDataSource dataSource) {
        closeListeners.forEach(Runnable::run);
        closeListeners.clear();
    }

    @Override
    public void addCloseListener(Runnable listener) {
        closeListeners.add(listener);
    }
}
