// Stand-in for the host platform: what opens data sources of one kind.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceProvider {

    default void init(DBPPlatform platform) {
    }

    /** The provider's own connection properties, shown beside the driver's. */
    default DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver,
                                                            DBPConnectionConfiguration connectionInfo) throws DBException {
        return new DBPPropertyDescriptor[0];
    }

    default String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        // Gives the saved URL as is, where the real JDBC providers build it from the sample URL,
        // host and port.
        return connectionInfo.getUrl();
    }

    long getFeatures();

    DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;
}
