/*
 * Holds shared string keys: the transitive-join driver property, the dialect id, the metadata
 * schema name and the export format names.
 */
package com.renritor.db.cds.calcite;

public class CDSCalciteConstants {
    public static final String PROP_JOIN_TRANSITIVE_PREDICATES = "join.transitive.predicates";

    public static final String DIALECT_ID = "cds-calcite";
    public static final String METADATA_SCHEMA = "metadata";

    public static final String EXPORT_FORMAT_JSON = "json";
    public static final String EXPORT_FORMAT_YAML = "yaml";
}
