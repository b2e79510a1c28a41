/*
 * Says whether a Calcite schema entry stands for a whole data source or for a single schema.
 */
package com.renritor.db.cds.calcite.model;

public enum CDSCalciteSchemaType {
    DATASOURCE,
    SCHEMA,
}
