/*
 * Opens the catalog data source and checks that the provider builds the extended model types for
 * the data source, dialect, schema and tables. It also checks that the partitioned table reports
 * range partitions with list subpartitions, a monthly interval expression and its partition names.
 */
package com.renritor.db.oracle.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.oracle.OracleCatalog;

import java.util.List;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.junit.jupiter.api.Test;

class OracleSchemaExtTest {

    @Test
    void readsSchemasAndPartitionedTablesAsTheExtendedModel() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            OracleDataSourceExt ext = assertInstanceOf(OracleDataSourceExt.class, dataSource);
            assertInstanceOf(OracleSQLDialectExt.class, ext.getSQLDialect());
            assertTrue(ext.supportsUserEdit());
            // Takes the first schema the data source returns; the assertions below expect it to
            // hold exactly DOCS and ORDERS.
            OracleSchemaExt sales = assertInstanceOf(OracleSchemaExt.class, ext.getSchemas(OracleCatalog.MONITOR).iterator().next());
            List<OracleTableExt> tables = List.copyOf(sales.getTables(OracleCatalog.MONITOR));
            assertEquals(List.of("DOCS", "ORDERS"), tables.stream().map(OracleTableExt::getName).toList());
            // Index 1 is ORDERS because the names came back in the order DOCS, ORDERS.
            OracleTableExt orders = tables.get(1);
            assertEquals(OracleTablePartition.PartitionType.RANGE, orders.getPartitionInfo().getPartitionType());
            assertEquals(OracleTablePartition.PartitionType.LIST, orders.getPartitionInfo().getSubpartitionType());
            // The interval expression is compared as exact text, spacing and quotes included.
            assertEquals("NUMTOYMINTERVAL(1,'MONTH')", orders.getPartitionInfo().getPartitionByIntervalExpr());
            assertEquals(List.of("P2024", "P2025"), orders.getPartitions(OracleCatalog.MONITOR).stream().map(OracleTablePartition::getName).toList());
        } finally {
            dataSource.close();
        }
    }
}
