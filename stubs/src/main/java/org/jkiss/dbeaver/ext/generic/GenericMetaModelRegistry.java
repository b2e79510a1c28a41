// Stand-in for the host platform: finds the meta model that the registry binds to a connection's driver.
package org.jkiss.dbeaver.ext.generic;

import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public final class GenericMetaModelRegistry {

    private static final GenericMetaModelRegistry INSTANCE = new GenericMetaModelRegistry();

    public static GenericMetaModelRegistry getInstance() {
        return INSTANCE;
    }

    /** The driver's meta model, or the plain generic one. */
    public GenericMetaModel getMetaModel(DBPDataSourceContainer container) {
        return container.getDriver().getDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL) instanceof GenericMetaModel model
            ? model : new GenericMetaModel();
    }
}
