// Stand-in for the host platform: opens SQL Server-like data sources on the generic layer.
package org.jkiss.dbeaver.ext.mssql;

import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericDataSource;

public class SQLServerGenericDataSourceProvider extends GenericDataSourceProvider<SQLServerGenericDataSource> {

    @SuppressWarnings("unchecked")
    public SQLServerGenericDataSourceProvider(Class<? extends SQLServerGenericDataSource> dataSourceType) {
        super((Class<SQLServerGenericDataSource>) dataSourceType);
    }
}
