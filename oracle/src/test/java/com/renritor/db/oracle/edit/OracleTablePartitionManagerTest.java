/*
 * Works on the sample table SALES.ORDERS. It collects commands to add partition P2026, add
 * subpartition P2024_NORTH to P2024 and rename subpartition P2024_EAST. It then appends the
 * scripts from a tablespace change on P2024 and from deleting P2024_EAST. The five ALTER TABLE
 * statements must come out in exactly that order.
 */
package com.renritor.db.oracle.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.db.oracle.OracleCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.junit.jupiter.api.Test;

class OracleTablePartitionManagerTest {

    @Test
    void addsMovesRenamesAndDropsPartitionsOfAnExistingTable() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            OracleSchema sales = dataSource.getSchemas(OracleCatalog.MONITOR).iterator().next();
            OracleTable orders = sales.getTableCache().getObject(OracleCatalog.MONITOR, sales, "ORDERS");
            // The first partition of ORDERS is P2024, and its first subpartition is P2024_EAST, as
            // the expected scripts show.
            OracleTablePartition p2024 = orders.getPartitions(OracleCatalog.MONITOR).iterator().next();
            OracleTablePartition east = p2024.getSubPartitions(OracleCatalog.MONITOR).getFirst();
            OracleTablePartitionManager manager = new OracleTablePartitionManager();
            List<DBECommand<?>> commands = new ArrayList<>();
            // A table parent gives ADD PARTITION with VALUES LESS THAN, while the partition parent
            // on the next line gives MODIFY PARTITION ... ADD SUBPARTITION with VALUES.
            commands.add(manager.createObjectCommand(OracleCatalog.MONITOR, orders, Map.of("name", "P2026", "valuesForCreating", "DATE '2027-01-01'")));
            commands.add(manager.createObjectCommand(OracleCatalog.MONITOR, p2024, Map.of("name", "P2024_NORTH", "valuesForCreating", "'NORTH'")));
            // renameObject hands its command to commands::add instead of returning it, so it is
            // scripted in the order it was added.
            manager.renameObject(commands::add, east, Map.of(), "P2024_E");
            List<String> scripts = new ArrayList<>();
            for (DBECommand<?> command : commands) {
                scripts.addAll(OracleCatalog.scripts(command.getPersistActions(OracleCatalog.MONITOR, null, Map.of())));
            }
            // Changing only the tablespace gives MOVE PARTITION ... TABLESPACE.
            scripts.addAll(OracleCatalog.scripts(manager.modifyObject(OracleCatalog.MONITOR, p2024, Map.of("tablespace", "ARCHIVE"))));
            // The drop still names P2024_EAST because the rename command was only turned into a
            // script, never executed.
            scripts.addAll(OracleCatalog.scripts(manager.deleteObject(OracleCatalog.MONITOR, east, Map.of())));
            assertEquals(List.of(
                "ALTER TABLE SALES.ORDERS ADD PARTITION P2026\nVALUES LESS THAN (DATE '2027-01-01')",
                "ALTER TABLE SALES.ORDERS MODIFY PARTITION P2024 ADD SUBPARTITION P2024_NORTH\nVALUES ('NORTH')",
                "ALTER TABLE SALES.ORDERS RENAME SUBPARTITION P2024_EAST TO P2024_E",
                "ALTER TABLE SALES.ORDERS MOVE PARTITION P2024 TABLESPACE ARCHIVE",
                "ALTER TABLE SALES.ORDERS DROP SUBPARTITION P2024_EAST"), scripts);
        } finally {
            dataSource.close();
        }
    }
}
