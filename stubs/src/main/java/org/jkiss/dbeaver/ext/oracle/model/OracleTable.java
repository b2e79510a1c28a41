// Stand-in for the host platform: an Oracle table, its columns and the partition keys of a new one.
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class OracleTable extends OracleTablePhysical {

    private final OracleCatalogCache<OracleTable, OracleTableColumn> attributeCache = new OracleCatalogCache<>(
        "SELECT COLUMN_NAME, DATA_TYPE FROM ALL_TAB_COLUMNS WHERE OWNER = ? AND TABLE_NAME = ?",
        "COLUMN_NAME", "COLUMN_ID", table -> List.of(table.getSchema().getName(), table.getName()), OracleTableColumn::new);
    private final Set<OracleTableColumn> partitionKeys = new LinkedHashSet<>();
    private final Set<OracleTableColumn> subPartitionKeys = new LinkedHashSet<>();
    private String partitionedBy;
    private String subPartitionedBy;

    public OracleTable(OracleSchema schema, String name) {
        super(schema, name);
    }

    public OracleTable(DBRProgressMonitor monitor, OracleSchema schema, ResultSet dbResult) {
        super(schema, dbResult);
    }

    @Association
    public Collection<OracleTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        return attributeCache.getAllObjects(monitor, this);
    }

    public List<? extends OracleTableColumn> getCachedAttributes() {
        return attributeCache.getCachedObjects();
    }

    public OracleCatalogCache<OracleTable, OracleTableColumn> getAttributeCache() {
        return attributeCache;
    }

    /** The partitions (their subpartitions are reached through them). */
    @Association
    public Collection<OracleTablePartition> getPartitions(DBRProgressMonitor monitor) throws DBException {
        return getPartitionCache().getAllObjects(monitor, this).stream().filter(partition -> !partition.isSubPartition()).toList();
    }

    public Collection<OracleTablePartition> getCachedPartitions() {
        return ((OracleCatalogCache<OracleTablePhysical, OracleTablePartition>) getPartitionCache()).getCachedObjects();
    }

    /** The partition key column names, comma separated (set on a new table). */
    public String getPartitionedBy(DBRProgressMonitor monitor) {
        return partitionedBy;
    }

    public void setPartitionedBy(String partitionedBy) {
        this.partitionedBy = partitionedBy;
    }

    public String getSubPartitionedBy() {
        return subPartitionedBy;
    }

    public void setSubPartitionedBy(String subPartitionedBy) {
        this.subPartitionedBy = subPartitionedBy;
    }

    public Set<OracleTableColumn> getPartitionKeys() {
        return partitionKeys;
    }

    public Set<OracleTableColumn> getSubPartitionKeys() {
        return subPartitionKeys;
    }

    public void setPartitionType(String type) {
        getPartitionInfo().setPartitionType(CommonUtils.valueOf(OracleTablePartition.PartitionType.class, type, OracleTablePartition.PartitionType.NONE));
    }

    public void setSubpartitionType(String type) {
        getPartitionInfo().setSubpartitionType(CommonUtils.valueOf(OracleTablePartition.PartitionType.class, type, OracleTablePartition.PartitionType.NONE));
    }

    public void setPartitionByIntervalExpr(String expression) {
        getPartitionInfo().setPartitionByIntervalExpr(expression);
    }
}
