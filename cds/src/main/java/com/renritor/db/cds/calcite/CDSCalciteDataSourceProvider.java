/*
 * Opens Calcite federated data sources for the generic data source framework. The superclass gets
 * the CDSCalciteDataSource class, and each openDataSource call builds a new data source for the
 * given container.
 */
package com.renritor.db.cds.calcite;

import com.renritor.db.cds.calcite.model.CDSCalciteDataSource;
import com.renritor.db.cds.calcite.model.CDSCalciteDialect;
import com.renritor.db.cds.calcite.model.CDSCalciteMetaModel;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CDSCalciteDataSourceProvider extends GenericDataSourceProvider<CDSCalciteDataSource> {

    public CDSCalciteDataSourceProvider() {
        super(CDSCalciteDataSource.class);
    }

    @Override
    public CDSCalciteDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        // Each call creates its own meta model and dialect instances, so no state is shared
        // between data sources opened here.
        return new CDSCalciteDataSource(
            monitor,
            container,
            new CDSCalciteMetaModel(),
            new CDSCalciteDialect());
    }

}
