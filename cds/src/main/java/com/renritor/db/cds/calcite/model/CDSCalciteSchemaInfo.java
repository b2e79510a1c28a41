/*
 * Bundles the configuration and live Calcite objects behind one federated schema: the source data
 * source config, the schema config, its kind, the Calcite Schema and its registered SchemaPlus.
 */
package com.renritor.db.cds.calcite.model;

import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.model.cds.model.CDSSchemaInfo;

import org.apache.calcite.schema.Schema;
import org.apache.calcite.schema.SchemaPlus;
import org.jkiss.code.NotNull;

public record CDSCalciteSchemaInfo (
    @NotNull CDSConfigDataSource schemaDataSource,
    @NotNull CDSCalciteSchemaType type,
    @NotNull CDSConfigSchema schemaConfig,
    @NotNull Schema schema,
    @NotNull SchemaPlus schemaPlus
) implements CDSSchemaInfo {
    @NotNull
    @Override
    public CDSConfigDataSource getConfigDataSource() {
        return schemaDataSource;
    }

    @NotNull
    @Override
    public CDSConfigSchema getConfigSchema() {
        return schemaConfig;
    }

    @NotNull
    @Override
    public String getFederatedSchemaName() {
        // The federated name is read from the registered SchemaPlus rather than from the config.
        // This name may carry a generated suffix such as "_jdbc".
        return schemaPlus.getName();
    }
}
