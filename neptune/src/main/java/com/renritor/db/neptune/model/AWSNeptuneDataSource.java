/*
 * Neptune data source built on the generic one with the Neptune SQL dialect. During initialization
 * it reads the table list of every schema, and it turns off client application name population.
 */
package com.renritor.db.neptune.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AWSNeptuneDataSource extends GenericDataSource {
    public AWSNeptuneDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel, new AWSNeptuneSQLDialect());
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor) throws DBException {
        super.initialize(monitor);
        // Load eagerly table metadata
        for (GenericSchema schema : getSchemas()) {
            // The returned list is discarded; a DBException here is not caught, so it makes
            // initialize fail.
            schema.getTables(monitor);
        }
    }

    @Override
    protected boolean isPopulateClientAppName() {
        // Returning false tells the generic data source not to populate the client application
        // name.
        return false;
    }
}
