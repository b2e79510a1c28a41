// Stand-in for the host platform: the meta model of D1 connections; databases are its catalogs.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CloudflareD1MetaModel extends GenericMetaModel {

    @Override
    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new CloudflareD1DataSource(monitor, container, this);
    }

    @Override
    public CloudflareD1Catalog createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        CloudflareD1DataSource d1 = (CloudflareD1DataSource) dataSource;
        return new CloudflareD1Catalog(d1, d1.getDatabase(catalogName));
    }
}
