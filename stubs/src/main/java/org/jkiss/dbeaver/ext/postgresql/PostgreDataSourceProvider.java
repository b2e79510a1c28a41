// Stand-in for the host platform: opens PostgreSQL data sources of the class given.
package org.jkiss.dbeaver.ext.postgresql;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Builds the given data source class by reflection and reports no features, where the real
 * provider reports catalogs and schemas.
 */
public class PostgreDataSourceProvider implements DBPDataSourceProvider {

    private final Class<? extends PostgreDataSource> dataSourceType;

    /** The host's own PostgreSQL provider. */
    public PostgreDataSourceProvider() {
        this(PostgreDataSource.class);
    }

    public PostgreDataSourceProvider(Class<? extends PostgreDataSource> dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    @Override
    public long getFeatures() {
        return 0;
    }

    @Override
    public PostgreDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        try {
            return dataSourceType.getConstructor(DBRProgressMonitor.class, DBPDataSourceContainer.class).newInstance(monitor, container);
        } catch (ReflectiveOperationException e) {
            throw new DBException("Cannot open " + dataSourceType.getName(), e.getCause() != null ? e.getCause() : e);
        }
    }
}
