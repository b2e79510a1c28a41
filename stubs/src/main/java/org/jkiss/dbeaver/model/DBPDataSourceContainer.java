// Stand-in for the host platform: a saved connection, with its driver and settings.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceContainer {

    String getName();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPDataSource getDataSource();

    boolean isConnected();
}
