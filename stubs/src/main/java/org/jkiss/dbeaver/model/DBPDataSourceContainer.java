// Stand-in for the host platform: a saved connection, with its driver and settings.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceContainer {

    String getName();

    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPDataSource getDataSource();

    DBPProject getProject();

    boolean isConnected();

    /** Opens the data source unless it is open; true where it is open afterwards. */
    boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException;
}
