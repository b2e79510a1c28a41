// Stand-in for the host platform: a network handler, run before a connection opens and after it closes.
package org.jkiss.dbeaver.model.net;

import java.io.IOException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBWNetworkHandler {

    /** The settings to connect with, or null to keep them. */
    DBPConnectionConfiguration initializeHandler(DBRProgressMonitor monitor, DBPPlatform platform, DBWHandlerConfiguration configuration,
                                                 DBPConnectionConfiguration connectionInfo) throws DBException, IOException;

    void invalidateHandler(DBRProgressMonitor monitor, DBPDataSource dataSource) throws DBException, IOException;
}
