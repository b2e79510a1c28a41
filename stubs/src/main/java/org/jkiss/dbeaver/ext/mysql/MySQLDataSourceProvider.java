// Stand-in for the host platform: opens MySQL and MariaDB data sources.
package org.jkiss.dbeaver.ext.mysql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.mysql.model.MySQLDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class MySQLDataSourceProvider implements DBPDataSourceProvider {

    @Override
    public long getFeatures() {
        return 0;
    }

    @Override
    public MySQLDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new MySQLDataSource(monitor, container);
    }
}
