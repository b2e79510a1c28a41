/*
 * Generic data source whose only change is its SQL dialect: each instance is built with a new
 * NetSuiteDialect, so dialect-specific behaviour lives in that class.
 */
package com.renritor.db.netsuite.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class NetSuiteDatasource extends GenericDataSource {

    public NetSuiteDatasource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        // Monitor, container and meta model pass through unchanged; only the dialect argument is
        // supplied here.
        super(monitor, container, metaModel, new NetSuiteDialect());
    }
}
