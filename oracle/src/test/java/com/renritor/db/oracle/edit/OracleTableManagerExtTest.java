/*
 * Builds a new table in memory under the catalog's first schema with createObjectCommand options:
 * range partitioning on order_date with a monthly interval, and list subpartitioning on REGION. It
 * then adds three columns, two range partitions and two list subpartitions under P2024. The
 * persist actions must form one CREATE TABLE script. After that, the same command must fail once
 * the partition column no longer matches any column.
 */
package com.renritor.db.oracle.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renritor.db.oracle.OracleCatalog;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.edit.OracleTableColumnManager;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.junit.jupiter.api.Test;

class OracleTableManagerExtTest {

    @Test
    void createsRangeIntervalTableWithListSubpartitions() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            // The first schema of the sample is SALES, as the expected script shows.
            OracleSchema sales = dataSource.getSchemas(OracleCatalog.MONITOR).iterator().next();
            // partitionedBy is given in lower case; the expected script shows it as the column
            // ORDER_DATE.
            DBECommand<OracleTable> create = new OracleTableManagerExt().createObjectCommand(OracleCatalog.MONITOR, sales, Map.of(
                "name", "ORDERS_P", "partitionedBy", "order_date", "partitionType", "RANGE",
                "partitionByIntervalExpr", "NUMTOYMINTERVAL(1,'MONTH')", "subPartitionedBy", "REGION", "subpartitionType", "LIST"));
            OracleTable table = create.getObject();
            OracleTableColumnManager columns = new OracleTableColumnManager();
            columns.createObjectCommand(OracleCatalog.MONITOR, table, Map.of("name", "ID", "dataType", "NUMBER"));
            columns.createObjectCommand(OracleCatalog.MONITOR, table, Map.of("name", "ORDER_DATE", "dataType", "DATE"));
            columns.createObjectCommand(OracleCatalog.MONITOR, table, Map.of("name", "REGION", "dataType", "VARCHAR2(10)"));
            OracleTablePartitionManager partitions = new OracleTablePartitionManager();
            // Created under the table, valuesForCreating becomes the upper bound in VALUES LESS
            // THAN (...).
            OracleTablePartition p2024 = partitions.createObjectCommand(OracleCatalog.MONITOR, table,
                Map.of("name", "P2024", "valuesForCreating", "DATE '2025-01-01'")).getObject();
            // Created under partition P2024, these become list subpartitions whose values appear
            // in VALUES (...).
            partitions.createObjectCommand(OracleCatalog.MONITOR, p2024, Map.of("name", "P2024_EAST", "valuesForCreating", "'EAST'"));
            partitions.createObjectCommand(OracleCatalog.MONITOR, p2024, Map.of("name", "P2024_WEST", "valuesForCreating", "'WEST'"));
            partitions.createObjectCommand(OracleCatalog.MONITOR, table, Map.of("name", "P2025", "valuesForCreating", "DATE '2026-01-01'"));

            // Columns and partitions appear in creation order, and each partition's subpartitions
            // are nested in parentheses after its bound.
            assertEquals(List.of("CREATE TABLE SALES.ORDERS_P (ID NUMBER, ORDER_DATE DATE, REGION VARCHAR2(10))"
                    + "\nPARTITION BY RANGE (ORDER_DATE) INTERVAL (NUMTOYMINTERVAL(1,'MONTH'))"
                    + "\nSUBPARTITION BY LIST (REGION) ("
                    + "\nPARTITION P2024 VALUES LESS THAN (DATE '2025-01-01') (\nSUBPARTITION P2024_EAST VALUES ('EAST'),\nSUBPARTITION P2024_WEST VALUES ('WEST')),"
                    + "\nPARTITION P2025 VALUES LESS THAN (DATE '2026-01-01'))"),
                OracleCatalog.scripts(create.getPersistActions(OracleCatalog.MONITOR, null, Map.of())));

            // With the keys emptied and the name matching no column, generating the script again
            // raises a DBException.
            table.setPartitionedBy("NO_SUCH_COLUMN");
            table.getPartitionKeys().clear();
            assertThrows(DBException.class, () -> create.getPersistActions(OracleCatalog.MONITOR, null, Map.of()));
        } finally {
            dataSource.close();
        }
    }
}
