// Stand-in for the host platform: opens generic JDBC data sources through the meta model bound
// to the driver.
package org.jkiss.dbeaver.ext.generic;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericDataSourceProvider<T extends GenericDataSource> implements DBPDataSourceProvider {

    protected static final Log log = Log.getLog(GenericDataSourceProvider.class);

    /** Driver parameter holding the driver's GenericMetaModel. */
    public static final String PARAM_META_MODEL = "meta-model";

    private final Class<? extends GenericDataSource> dataSourceType;

    public GenericDataSourceProvider() {
        this.dataSourceType = GenericDataSource.class;
    }

    public GenericDataSourceProvider(Class<T> dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @Override
    public long getFeatures() {
        // This stub reports no feature flags, unlike DBeaver's generic provider, which reports
        // support for catalogs and schemas.
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        GenericMetaModel metaModel = container.getDriver().getDriverParameter(PARAM_META_MODEL) instanceof GenericMetaModel model
            ? model : new GenericMetaModel();
        GenericDataSource dataSource = metaModel.createDataSourceImpl(monitor, container);
        if (!dataSourceType.isInstance(dataSource)) {
            dataSource.close();
            throw new DBException("Meta model " + metaModel.getClass().getName() + " makes " + dataSource.getClass().getName()
                + ", not " + dataSourceType.getName());
        }
        return (T) dataSource;
    }
}
