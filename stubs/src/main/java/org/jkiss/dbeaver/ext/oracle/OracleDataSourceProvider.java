// Stand-in for the host platform: opens Oracle data sources of the class given.
package org.jkiss.dbeaver.ext.oracle;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class OracleDataSourceProvider implements DBPDataSourceProvider {

    private final Class<? extends OracleDataSource> dataSourceType;

    public OracleDataSourceProvider(Class<? extends OracleDataSource> dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @Override
    public long getFeatures() {
        return 0;
    }

    /** The URL given, or else the driver's sample URL filled from the settings. */
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        if (!CommonUtils.isEmpty(connectionInfo.getUrl())) {
            return connectionInfo.getUrl();
        }
        // This stub fills the driver's sample URL, whereas the host platform builds a thin-driver
        // URL from the host, the port and the SID or service name.
        return CommonUtils.notEmpty(driver.getSampleURL())
            .replace("{host}", CommonUtils.notEmpty(connectionInfo.getHostName()))
            .replace("{port}", CommonUtils.notEmpty(connectionInfo.getHostPort()))
            .replace("{database}", CommonUtils.notEmpty(connectionInfo.getDatabaseName()));
    }

    @Override
    public OracleDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        try {
            return dataSourceType.getConstructor(DBRProgressMonitor.class, DBPDataSourceContainer.class).newInstance(monitor, container);
        } catch (ReflectiveOperationException e) {
            throw new DBException("Cannot open " + dataSourceType.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }
}
