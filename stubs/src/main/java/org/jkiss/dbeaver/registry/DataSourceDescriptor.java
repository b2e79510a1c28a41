// Stand-in for the host platform: a saved connection; connect() opens and initializes its data source.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DataSourceDescriptor implements DBPDataSourceContainer {

    private final String name;
    private final DBPDataSourceProvider provider;
    private final DBPDriver driver;
    private final DBPConnectionConfiguration connectionConfiguration;
    private DBPDataSource dataSource;
    private DataSourceRegistry registry;
    private boolean connectionReadOnly;
    private boolean savePassword;

    public DataSourceDescriptor(String name, DBPDataSourceProvider provider, DBPDriver driver, DBPConnectionConfiguration connectionConfiguration) {
        this.name = name;
        this.provider = provider;
        this.driver = driver;
        this.connectionConfiguration = connectionConfiguration;
    }

    public DBPDataSource connect(DBRProgressMonitor monitor) throws DBException {
        DBPDataSource opened = provider.openDataSource(monitor, this);
        try {
            opened.initialize(monitor);
        } catch (DBException e) {
            opened.close();
            throw e;
        }
        dataSource = opened;
        return opened;
    }

    @Override
    public boolean connect(DBRProgressMonitor monitor, boolean initialize, boolean reflect) throws DBException {
        if (dataSource == null) {
            connect(monitor);
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return dataSource != null;
    }

    @Override
    public DBPProject getProject() {
        return registry == null ? null : registry.getProject();
    }

    void setRegistry(DataSourceRegistry registry) {
        this.registry = registry;
    }

    public void disconnect() {
        if (dataSource != null) {
            dataSource.close();
            dataSource = null;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public DBPDataSourceProvider getDataSourceProvider() {
        return provider;
    }

    @Override
    public DBPDriver getDriver() {
        return driver;
    }

    @Override
    public DBPConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    /** No preference is set here: each is at its default, 0. */
    @Override
    public DBPPreferenceStore getPreferenceStore() {
        return name -> 0;
    }

    @Override
    public boolean isConnectionReadOnly() {
        return connectionReadOnly;
    }

    public void setConnectionReadOnly(boolean connectionReadOnly) {
        this.connectionReadOnly = connectionReadOnly;
    }

    /** The example keeps its connections in its arguments: there is no store to write. */
    @Override
    public void persistConfiguration(boolean flush) {
    }

    @Override
    public boolean isSavePassword() {
        return savePassword;
    }

    @Override
    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }
}
