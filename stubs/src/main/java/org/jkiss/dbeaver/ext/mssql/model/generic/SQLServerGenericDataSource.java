// Stand-in for the host platform: a SQL Server-like data source on the generic layer.
package org.jkiss.dbeaver.ext.mssql.model.generic;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SQLServerGenericDataSource extends GenericDataSource {

    public SQLServerGenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        // Takes the plain generic dialect in this stub; the host platform gives a SQL Server
        // dialect.
        super(monitor, container, metaModel, new GenericSQLDialect());
    }
}
