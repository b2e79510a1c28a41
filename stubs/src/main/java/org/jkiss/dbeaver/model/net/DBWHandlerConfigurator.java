// Stand-in for the host platform: a data source provider that adjusts a network handler's settings before it opens.
package org.jkiss.dbeaver.model.net;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

public interface DBWHandlerConfigurator {

    void activateHandler(DBWNetworkHandler handler, DBPConnectionConfiguration connectionInfo, DBWHandlerConfiguration configuration);
}
