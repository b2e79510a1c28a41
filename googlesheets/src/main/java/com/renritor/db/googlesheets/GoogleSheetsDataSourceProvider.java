/*
 * Supplies the data source and the connection property list for Google Sheets connections.
 * openDataSource builds a GoogleSheetsDataSource around the generic meta model that the registry
 * returns for the container. getConnectionProperties starts from the base class list and, only in
 * headless mode, removes the access-token property.
 */
package com.renritor.db.googlesheets;

import com.renritor.db.googlesheets.model.GoogleSheetsDataSource;
import com.renritor.jdbc.googlesheets.GoogleSheetsDriver;

import java.util.Arrays;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProviderBasic;
import org.jkiss.dbeaver.ext.generic.GenericMetaModelRegistry;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;

public class GoogleSheetsDataSourceProvider extends GenericDataSourceProviderBasic {

    @Override
    public GoogleSheetsDataSource openDataSource(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer container
    ) throws DBException {
        // Looked up from the registry for this container each time a data source is opened, then
        // handed to the data source constructor.
        var metaModel = GenericMetaModelRegistry.getInstance().getMetaModel(container);
        return new GoogleSheetsDataSource(monitor, container, metaModel);
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(
            DBRProgressMonitor monitor,
            DBPDriver driver,
            DBPDataSourceContainer dataSourceContainer,
            DBPConnectionConfiguration connectionInfo
    ) throws DBException {
        var properties = super.getConnectionProperties(monitor, driver, dataSourceContainer, connectionInfo);
        // Outside headless mode the full list is returned unchanged. In headless mode, any
        // descriptor whose id equals the driver's access-token property id is filtered out, so
        // that field is not offered there.
        if (!DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
            return properties;
        }
        return Arrays.stream(properties)
                .filter(property -> !GoogleSheetsDriver.PROP_ACCESS_TOKEN.equals(property.getId()))
                .toArray(DBPPropertyDescriptor[]::new);
    }
}
