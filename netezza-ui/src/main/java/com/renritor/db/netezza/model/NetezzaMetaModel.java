/*
 * Bound to a driver as its meta model, it has the generic layer build a NetezzaDataSourceExt with
 * the plain generic SQL dialect and a NetezzaGenericSchema for each schema, so Netezza code can
 * cast to those types.
 */
package com.renritor.db.netezza.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The meta model bound to the Netezza driver: it makes the Netezza data source and schemas.
 */
public class NetezzaMetaModel extends GenericMetaModel {

    @Override
    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new NetezzaDataSourceExt(monitor, container, this, new GenericSQLDialect());
    }

    @Override
    public NetezzaGenericSchema createSchemaImpl(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        // The catalog is not used: the schema gets only the data source and schemaName.
        return new NetezzaGenericSchema(dataSource, schemaName);
    }
}
