// Stand-in for the host platform: a saved connection, with its driver and settings.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceContainer {

    String getName();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    /** The configuration the open connection uses. */
    DBPConnectionConfiguration getActualConnectionConfiguration();

    boolean isConnectionReadOnly();

    /** Saves the connection's settings. */
    void persistConfiguration(boolean flush);

    DBPDataSource getDataSource();
}
