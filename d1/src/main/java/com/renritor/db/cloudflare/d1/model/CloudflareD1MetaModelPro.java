/*
 * Makes the generic meta model produce CloudflareD1CatalogPro objects, each built from the
 * database that the data source looks up by catalog name.
 */
package com.renritor.db.cloudflare.d1.model;

import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1MetaModel;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;

/** Returns D1 catalogs with their backend identifiers. */
public class CloudflareD1MetaModelPro extends CloudflareD1MetaModel {
    @Override
    public CloudflareD1CatalogPro createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        // The cast holds only when the data source is a CloudflareD1DataSource.
        var cloudflareDataSource = (CloudflareD1DataSource) dataSource;
        return new CloudflareD1CatalogPro(cloudflareDataSource, cloudflareDataSource.getDatabase(catalogName));
    }
}
