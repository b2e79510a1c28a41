/*
 * Represents a schema node tied to a single federated data source in the Calcite model tree. It
 * relies entirely on CDSSchemaBase, passing it the owning data source, catalog and name.
 */
package com.renritor.db.cds.calcite.model;

import com.renritor.model.cds.model.CDSSchemaBase;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.model.DBPImageProvider;

public class CDSCalciteSchemaDataSource extends CDSSchemaBase<CDSCalciteSchemaInfo> implements DBPImageProvider {

    private static final Log log = Log.getLog(CDSCalciteSchemaDataSource.class);

    public CDSCalciteSchemaDataSource(
        @NotNull CDSCalciteDataSource dataSource,
        @NotNull GenericCatalog catalog,
        @NotNull String name
    ) {
        super(dataSource, catalog, name);
    }

}
