/*
 * A thin JdbcTable subclass whose public constructor takes a CachedJdbcSchema and passes every
 * argument unchanged to JdbcTable.
 */
package org.apache.calcite.adapter.jdbc;

import org.apache.calcite.schema.Schema;

public class CachedJdbcTable extends JdbcTable {
    public CachedJdbcTable(CachedJdbcSchema jdbcSchema, String jdbcCatalogName, String jdbcSchemaName, String jdbcTableName, Schema.TableType jdbcTableType) {
        super(jdbcSchema, jdbcCatalogName, jdbcSchemaName, jdbcTableName, jdbcTableType);
    }

}
