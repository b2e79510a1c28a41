// Stand-in for the host platform: an Oracle table that holds data, with its partitioning and partitions.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;
import java.util.List;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public abstract class OracleTablePhysical implements DBSObject {

    private final OracleSchema schema;
    protected String name;
    private final boolean persisted;
    private final PartitionInfo partitionInfo;
    private final OracleCatalogCache<OracleTablePhysical, OracleTablePartition> partitionCache = new OracleCatalogCache<>(
        "SELECT PARTITION_NAME, HIGH_VALUE, TABLESPACE_NAME FROM ALL_TAB_PARTITIONS WHERE TABLE_OWNER = ? AND TABLE_NAME = ?",
        "PARTITION_NAME", "PARTITION_POSITION", table -> List.of(table.getSchema().getName(), table.getName()),
        (table, row) -> new OracleTablePartition(table, null, row));

    protected OracleTablePhysical(OracleSchema schema, String name) {
        this.schema = schema;
        this.name = name;
        this.persisted = false;
        this.partitionInfo = new PartitionInfo(null);
    }

    /** A row of ALL_TABLES joined with ALL_PART_TABLES. */
    protected OracleTablePhysical(OracleSchema schema, ResultSet dbResult) {
        this.schema = schema;
        this.name = JDBCUtils.safeGetString(dbResult, "TABLE_NAME");
        this.persisted = true;
        this.partitionInfo = new PartitionInfo(dbResult);
    }

    public OracleSchema getSchema() {
        return schema;
    }

    public PartitionInfo getPartitionInfo() {
        return partitionInfo;
    }

    public DBSObjectCache<OracleTablePhysical, OracleTablePartition> getPartitionCache() {
        return partitionCache;
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getQuotedIdentifier(schema) + "." + DBUtils.getQuotedIdentifier(this);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return schema;
    }

    @Override
    public OracleDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    /** How the table is partitioned (ALL_PART_TABLES). */
    public static class PartitionInfo {

        private OracleTablePartition.PartitionType partitionType;
        private OracleTablePartition.PartitionType subpartitionType;
        private String partitionByIntervalExpr;

        /** From the row, or NONE for a table that is not partitioned or is new. */
        PartitionInfo(ResultSet dbResult) {
            this.partitionType = type(dbResult, "PARTITIONING_TYPE");
            this.subpartitionType = type(dbResult, "SUBPARTITIONING_TYPE");
            this.partitionByIntervalExpr = dbResult == null ? null : JDBCUtils.safeGetString(dbResult, "INTERVAL");
        }

        private static OracleTablePartition.PartitionType type(ResultSet dbResult, String column) {
            return CommonUtils.valueOf(OracleTablePartition.PartitionType.class,
                dbResult == null ? null : JDBCUtils.safeGetString(dbResult, column), OracleTablePartition.PartitionType.NONE);
        }

        public OracleTablePartition.PartitionType getPartitionType() {
            return partitionType;
        }

        public void setPartitionType(OracleTablePartition.PartitionType partitionType) {
            this.partitionType = partitionType;
        }

        public OracleTablePartition.PartitionType getSubpartitionType() {
            return subpartitionType;
        }

        public void setSubpartitionType(OracleTablePartition.PartitionType subpartitionType) {
            this.subpartitionType = subpartitionType;
        }

        public String getPartitionByIntervalExpr() {
            return partitionByIntervalExpr;
        }

        public void setPartitionByIntervalExpr(String partitionByIntervalExpr) {
            this.partitionByIntervalExpr = partitionByIntervalExpr;
        }
    }
}
