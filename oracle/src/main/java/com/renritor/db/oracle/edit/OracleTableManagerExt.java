/*
 * Adds Oracle partitioning clauses to the DDL of a table that is being created, ahead of the
 * inherited table modifiers. The partition-by text is split into column names. Each name is
 * matched case-insensitively against the table's cached columns and added to the table's partition
 * key set. Sub-partition keys are found the same way. The clause then lists each top-level cached
 * partition with its VALUES part and nests that partition's cached sub-partitions in parentheses.
 * New tables use the extended table type.
 */
package com.renritor.db.oracle.edit;

import com.renritor.db.oracle.model.OracleTableExt;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.edit.OracleTableManager;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTableColumn;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePhysical;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.impl.jdbc.struct.JDBCTableColumn;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

/**
 * OracleTableManagerExt adds partition and sub-partition clauses to the DDL of new tables.
 */
public class OracleTableManagerExt extends OracleTableManager {

    @Override
    protected OracleTable createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom,
                                               Map<String, Object> options) {
        OracleSchema schema = (OracleSchema)container;

        // The placeholder NEW_TABLE is handed to setNewObjectName before the object is returned.
        OracleTableExt table = new OracleTableExt(schema, "NEW_TABLE");
        this.setNewObjectName(monitor, schema, table);
        return table;
    }

    @Override
    protected void appendTableModifiers(DBRProgressMonitor monitor, OracleTable table, NestedObjectCommand tableProps, StringBuilder ddl, boolean alter,
                                        Map<String, Object> options) throws DBException {
        // Partition clauses go only into the DDL of a table not yet persisted. A persisted table
        // goes straight to the inherited modifiers.
        if (!table.isPersisted()) {
            String partitionedBy = table.getPartitionedBy(monitor);
            if (CommonUtils.isNotEmpty(partitionedBy)) {
                // setting up partitions inside create part
                addPartitionsToScript(table, ddl, partitionedBy, alter, getDelimiter(options));
            } else if (CommonUtils.isEmpty(partitionedBy) && !table.getCachedPartitions().isEmpty()) {
                // Partitions were defined but no key text was given, so no PARTITION BY clause can
                // be written.
                throw new DBException("Can't create partitioning without key columns. Please specify column name(s) in the Partition Keys field.");
            }
        }

        // Inherited modifiers are appended after the partitioning clause, so for a new table the
        // partition text comes before them in the DDL.
        super.appendTableModifiers(monitor, table, tableProps, ddl, alter, options);
    }

    private void addPartitionsToScript(OracleTable table, StringBuilder ddl, String partitionedBy, boolean alter, String delimiter) throws DBException {
        // Keys are added into the table's own key set and then read back from it. A name that
        // matches no column is only logged, so the check below is what rejects a key set that ends
        // up with no columns.
        findKeysByColumnNames(table, partitionedBy, table.getPartitionKeys());
        final Set<OracleTableColumn> partitionKeys = table.getPartitionKeys();
        if (CommonUtils.isEmpty(partitionKeys)) {
            throw new DBException("Can't create partitioning without key columns. Please check column names added as partition keys.");
        }

        Collection<OracleTablePartition> partitions = table.getCachedPartitions();
        if (CommonUtils.isEmpty(partitions)) {
            throw new DBException("Can't create partitioning without partitions. Create partitions first.");
        }

        OracleTablePhysical.PartitionInfo partitionInfo = table.getPartitionInfo();

        // main partitioning
        addMainPartitioning(ddl, partitionInfo, partitionKeys, false, delimiter);
        // interval if any
        if (CommonUtils.isNotEmpty(partitionInfo.getPartitionByIntervalExpr()) && !alter) {
            // The INTERVAL clause follows the main PARTITION BY and is skipped whenever alter is
            // true.
            ddl.append(" INTERVAL (").append(partitionInfo.getPartitionByIntervalExpr()).append(")");
        }

        // sub partitioning
        final String subPartitionedBy = table.getSubPartitionedBy();
        // Sub-partitioning is optional. Without sub-partitioned-by text, only the main PARTITION
        // BY is written.
        if (CommonUtils.isNotEmpty(subPartitionedBy)) {
            findKeysByColumnNames(table, subPartitionedBy, table.getSubPartitionKeys());
            final Set<OracleTableColumn> subPartitionKeys = table.getSubPartitionKeys();
            if (CommonUtils.isEmpty(subPartitionKeys)) {
                throw new DBException("Can't create subpartitioning without subpartitions. Create subpartitions first.");
            }
            // With isSubPartition set, the helper writes SUBPARTITION BY using the sub-partition
            // type.
            addMainPartitioning(ddl, partitionInfo, subPartitionKeys, true, delimiter);
        }

        // Example: take partitions P1 and P2, where P1 has sub-partitions S1 and S2. The list
        // becomes (PARTITION P1 VALUES ... (SUBPARTITION S1 VALUES ...,SUBPARTITION S2 VALUES
        // ...),PARTITION P2 VALUES ...), with each item preceded by the delimiter.
        ddl.append(" (");
        boolean isFirst = true;
        for (OracleTablePartition partition : partitions) {
            // Sub-partitions can also appear in the cached partition list. They are skipped here
            // and written only inside their parent's group.
            if (partition.isSubPartition()) {
                continue;
            }

            if (!isFirst) {
                ddl.append(",");
            } else {
                isFirst = false;
            }
            addPartitionPart(ddl, partitionInfo, partition, false, delimiter);
            List<OracleTablePartition> subPartitions = partition.getCachedSubPartitions();
            if (!CommonUtils.isEmpty(subPartitions)) {
                ddl.append(" (");
                // isFirst is reused for the inner list and is left false after it, because the
                // list is non-empty, so the next top-level partition still gets its leading comma.
                isFirst = true;
                for (OracleTablePartition subPartition : subPartitions) {
                    if (!isFirst) {
                        ddl.append(",");
                    } else {
                        isFirst = false;
                    }
                    addPartitionPart(ddl, partitionInfo, subPartition, true, delimiter);
                }
                ddl.append(")");
            }
        }
        ddl.append(")");
    }

    /**
     * Writes one PARTITION or SUBPARTITION item. LESS THAN is added only when the type for that
     * level is RANGE, so a RANGE item with creation values 100 yields VALUES LESS THAN (100). Null
     * partition info or any other type gives VALUES (100).
     */
    private void addPartitionPart(StringBuilder ddl, OracleTablePhysical.PartitionInfo partitionInfo, OracleTablePartition partition, boolean isSubPartition, String delimiter) {
        ddl.append(delimiter).append(isSubPartition ? "SUB" : "").append("PARTITION ").append(DBUtils.getQuotedIdentifier(partition))
            .append(" VALUES ").append(partitionInfo != null &&
                (isSubPartition ? partitionInfo.getSubpartitionType() : partitionInfo.getPartitionType()) == OracleTablePartition.PartitionType.RANGE ? "LESS THAN " : "")
            .append("(").append(partition.getValuesForCreating()).append(")");
    }

    /**
     * Writes PARTITION BY or SUBPARTITION BY, then the type and the key list. A sub-partition type
     * of NONE falls back to RANGE, and null partition info means RANGE at either level. Keys are
     * joined by column name in the set's iteration order, so ID and DT give (ID,DT).
     */
    private void addMainPartitioning(StringBuilder ddl, OracleTablePhysical.PartitionInfo partitionInfo, Set<OracleTableColumn> partitionKeys, boolean isSubPartition, String delimiter) {
        ddl.append(delimiter).append(isSubPartition ? "SUB" : "").append("PARTITION BY ");
        if (partitionInfo != null) {
            ddl.append(isSubPartition ? partitionInfo.getSubpartitionType() != OracleTablePartition.PartitionType.NONE ? partitionInfo.getSubpartitionType().name() : "RANGE" : partitionInfo.getPartitionType().name());
        } else {
            ddl.append("RANGE");
        }
        String keyNames = partitionKeys.stream().map(JDBCTableColumn::getName).collect(Collectors.joining(",", "(", ")"));
        ddl.append(" ").append(keyNames);
    }

    /**
     * Collect partition keys by column names
     * If column name is unknown to the table, a warning will be added to the log.
     *
     * @param value    - names which we want to update in the table, formatted as a comma separated string
     * @param keysList - collection which we want to update
     */
    private void findKeysByColumnNames(OracleTable table, String value, Set<OracleTableColumn> keysList) {
        // The raw text and the trimmed text must both be non-empty, and the table must have cached
        // columns, before any name is looked up. Otherwise the key set is left as it was.
        if (CommonUtils.isNotEmpty(value)) {
            String columnsToParse = value.trim();
            if (CommonUtils.isNotEmpty(columnsToParse)) {
                List<? extends OracleTableColumn> cachedAttributes = table.getCachedAttributes();
                if (!CommonUtils.isEmpty(cachedAttributes)) {
                    // Text such as ' id , dt ' is trimmed, split at commas, and each piece trimmed
                    // again, giving id and dt. Empty pieces, such as the one in a,,b, are skipped.
                    if (columnsToParse.contains(",")) {
                        String[] strings = columnsToParse.split(",");
                        for (String s : strings) {
                            if (CommonUtils.isNotEmpty(s)) {
                                findCachedColumnByName(table, keysList, cachedAttributes, s.trim());
                            }
                        }
                    } else {
                        findCachedColumnByName(table, keysList, cachedAttributes, columnsToParse);
                    }
                }
            }
        }
    }

    private void findCachedColumnByName(OracleTable table, Set<OracleTableColumn> keysList, List<? extends OracleTableColumn> cachedAttributes, String s) {
        // Matching ignores case and takes the first column with that name. An unknown name is
        // logged as a warning with the table's DDL name instead of failing the DDL build.
        final OracleTableColumn column = cachedAttributes.stream().filter(e -> e.getName().equalsIgnoreCase(s)).findFirst().orElse(null);
        if (column == null) {
            log.warn("Column '" + s + "' not found in table '" + table.getFullyQualifiedName(DBPEvaluationContext.DDL) + "'");
        } else {
            keysList.add(column);
        }
    }

}
