// Stand-in for the host platform: a partition or subpartition of an Oracle table (a row of ALL_TAB_[SUB]PARTITIONS).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class OracleTablePartition implements DBSObject {

    public enum PartitionType {
        NONE, RANGE, LIST, HASH
    }

    private final OracleSchema schema;
    private final OracleTablePhysical parent;
    private final OracleTablePartition partitionParent;
    private final boolean persisted;
    private String name;
    private String valuesForCreating;
    private String tablespace;
    private final List<OracleTablePartition> subPartitions = new ArrayList<>();
    private boolean subPartitionsRead;

    /** A new partition of the table, or subpartition of the partition given. */
    public OracleTablePartition(OracleSchema schema, String name, OracleTablePhysical parent, OracleTablePartition partitionParent) {
        this.schema = schema;
        this.name = name;
        this.parent = parent;
        this.partitionParent = partitionParent;
        this.persisted = false;
    }

    OracleTablePartition(OracleTablePhysical parent, OracleTablePartition partitionParent, ResultSet dbResult) {
        this.schema = parent.getSchema();
        this.parent = parent;
        this.partitionParent = partitionParent;
        this.persisted = true;
        this.name = JDBCUtils.safeGetString(dbResult, "PARTITION_NAME");
        this.valuesForCreating = JDBCUtils.safeGetString(dbResult, "HIGH_VALUE");
        this.tablespace = JDBCUtils.safeGetString(dbResult, "TABLESPACE_NAME");
    }

    public OracleTablePhysical getParent() {
        return parent;
    }

    public OracleTablePartition getPartitionParent() {
        return partitionParent;
    }

    public boolean isSubPartition() {
        return partitionParent != null;
    }

    public void addSubPartition(OracleTablePartition subPartition) {
        getCachedSubPartitions().add(subPartition);
    }

    /** The subpartitions read or added so far. */
    public List<OracleTablePartition> getCachedSubPartitions() {
        return subPartitions;
    }

    /** The subpartitions of a partition read from ALL_TAB_SUBPARTITIONS. */
    @Association
    public List<OracleTablePartition> getSubPartitions(DBRProgressMonitor monitor) throws DBException {
        if (!subPartitionsRead && persisted && !isSubPartition()) {
            subPartitionsRead = true;
            subPartitions.addAll(0, new OracleCatalogCache<OracleTablePartition, OracleTablePartition>(
                "SELECT SUBPARTITION_NAME AS PARTITION_NAME, HIGH_VALUE, TABLESPACE_NAME FROM ALL_TAB_SUBPARTITIONS"
                    + " WHERE TABLE_OWNER = ? AND TABLE_NAME = ? AND PARTITION_NAME = ?",
                "SUBPARTITION_NAME", "SUBPARTITION_POSITION", partition -> List.of(schema.getName(), parent.getName(), name),
                (partition, row) -> new OracleTablePartition(parent, partition, row)).getAllObjects(monitor, this));
        }
        return getCachedSubPartitions();
    }

    /** The values of the VALUES clause: the bound of a range, or the list. */
    public String getValuesForCreating() {
        return valuesForCreating;
    }

    public void setValuesForCreating(String valuesForCreating) {
        this.valuesForCreating = valuesForCreating;
    }

    public void setTablespace(String tablespace) {
        this.tablespace = tablespace;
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
        return partitionParent != null ? partitionParent : parent;
    }

    @Override
    public OracleDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }
}
