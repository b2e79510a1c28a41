/*
 * A Calcite schema wrapping one data source container. Its name always comes from the container's
 * display name, so renaming the connection renames this schema.
 */
package com.renritor.db.cds.calcite.model;

import org.apache.calcite.schema.SchemaPlus;
import org.apache.calcite.schema.impl.AbstractSchema;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;

/**
 * The root schema is kept alongside the container, but no method here reads it.
 */
public class CDSCalciteSchemaDatabase extends AbstractSchema {
    private final SchemaPlus rootSchema;
    private final DBPDataSourceContainer dataSourceContainer;

    public CDSCalciteSchemaDatabase(
        @NotNull SchemaPlus rootSchema,
        @NotNull DBPDataSourceContainer dataSourceContainer
    ) {
        this.rootSchema = rootSchema;
        this.dataSourceContainer = dataSourceContainer;
    }

    public String getName() {
        return dataSourceContainer.getName();
    }

    public DBPDataSourceContainer getDataSourceContainer() {
        return dataSourceContainer;
    }
}
