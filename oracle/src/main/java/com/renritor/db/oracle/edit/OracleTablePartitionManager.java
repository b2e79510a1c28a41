/*
 * Creates, moves, renames and drops Oracle table partitions and sub-partitions by emitting ALTER
 * TABLE statements against the parent table. A new partition gets the placeholder name
 * NEW_PARTITION. It is attached either to a table or, as a sub-partition, to an existing
 * partition. While the table is not yet persisted, creating a partition produces no statement,
 * since the partition goes into the table's CREATE. Otherwise ADD PARTITION, or MODIFY PARTITION
 * ... ADD SUBPARTITION, is issued. Each statement chooses the PARTITION or SUBPARTITION keyword
 * from whether the object is a sub-partition.
 */
package com.renritor.db.oracle.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePhysical;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLStructEditor;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public class OracleTablePartitionManager extends SQLTableManager<OracleTablePartition, OracleSchema> implements DBEObjectRenamer<OracleTablePartition> {

    /**
     * Partitions are the only child type this manager declares.
     */
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(
        OracleTablePartition.class
    );

    @Override
    public Class<? extends DBSObject>[] getChildTypes() {
        return CHILD_TYPES;
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 4L;
    }

    @Override
    public StructCreateCommand makeCreateCommand(OracleTablePartition object, Map<String, Object> options) {
        final StructCreateCommand createCommand = super.makeCreateCommand(object, options);
        createCommand.setIgnoreNestedCommands(true);
        return createCommand;
    }

    @Override
    protected OracleTablePartition createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        OracleTablePartition partition = null;
        OracleTablePhysical parent = null;
        OracleTablePartition partitionParent = null;
        // A table container gives a top-level partition. A partition container gives a
        // sub-partition, whose table is that partition's parent.
        if (container instanceof OracleTable) {
            parent = (OracleTable)container;
        } else if (container instanceof OracleTablePartition) {
            parent = ((OracleTablePartition)container).getParent();
            partitionParent = (OracleTablePartition)container;
        }
        if (parent != null) {
            partition = new OracleTablePartition(parent.getSchema(), "NEW_PARTITION", parent, partitionParent);
            if (partitionParent != null) {
                // The new sub-partition is registered with its parent partition right away, as
                // well as referencing it.
                partitionParent.addSubPartition(partition);
            }
        } else {
            // Any other container only logs an error, and null is returned as the new object.
            log.error("Can't create partition/subpartition without parent table.");
        }

        return partition;
    }

    @Override
    protected void addStructObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, StructCreateCommand command, Map<String, Object> options) {
        OracleTablePartition partition = command.getObject();

        OracleTablePhysical parent = partition.getParent();
        if (!parent.isPersisted()) {
            // Table wasn't created yet - create partition will be part of table create
            return;
        }
        String partName = DBUtils.getQuotedIdentifier(partition);
        boolean subPartition = partition.isSubPartition();
        StringBuilder query = new StringBuilder(64);
        // Example: adding P2 to table S.T gives ALTER TABLE S.T ADD PARTITION P2, then VALUES on a
        // new line. Adding sub-partition S1 under P1 gives ALTER TABLE S.T MODIFY PARTITION P1 ADD
        // SUBPARTITION S1, then VALUES.
        query.
            append("ALTER TABLE ").
            append(parent.getFullyQualifiedName(DBPEvaluationContext.DDL)).
            append(subPartition ? " MODIFY" : " ADD").
            append(" PARTITION ").
            append(subPartition ? DBUtils.getQuotedIdentifier(partition.getPartitionParent()) : partName).
            append(subPartition ? " ADD SUBPARTITION " + partName : "")
            .append("\nVALUES ");

        OracleTablePhysical.PartitionInfo partitionInfo = parent.getPartitionInfo();
        // LESS THAN is written only when the type for this level, sub-partition or main, is RANGE.
        // Null partition info or any other type leaves a plain value list.
        if (partitionInfo != null &&
            ((subPartition && partitionInfo.getSubpartitionType() == OracleTablePartition.PartitionType.RANGE) || (!subPartition && partitionInfo.getPartitionType() == OracleTablePartition.PartitionType.RANGE))) {
            query.append("LESS THAN ");
        }

        query.append("(")
            .append(partition.getValuesForCreating())
            .append(")");
        actions.add(new SQLDatabasePersistAction("Create new partition", query.toString()));
    }

    @Override
    public DBSObjectCache<? extends DBSObject, OracleTablePartition> getObjectsCache(OracleTablePartition object) {
        // Partitions and sub-partitions are both looked up in the parent table's partition cache.
        return object.getParent().getPartitionCache();
    }

    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actionList, ObjectChangeCommand command, Map<String, Object> options)
        throws DBException
    {
        final Map<Object, Object> properties = command.getProperties();
        // Only a tablespace change produces SQL here. A non-empty name yields ALTER TABLE ... MOVE
        // PARTITION or MOVE SUBPARTITION with that TABLESPACE, and an empty name adds nothing.
        // Every other property is left to the inherited handling that follows.
        if (properties.containsKey("tablespace")) {
            final OracleTablePartition partition = command.getObject();
            String tablespaceName = CommonUtils.toString(properties.get("tablespace"));
            if (CommonUtils.isNotEmpty(tablespaceName)) {
                actionList.add(new SQLDatabasePersistAction(
                    "Move partition",
                    "ALTER TABLE " + partition.getParent().getFullyQualifiedName(DBPEvaluationContext.DDL) +
                        " MOVE " + (partition.isSubPartition() ? "SUB" : "") + "PARTITION " + DBUtils.getQuotedIdentifier(partition) +
                        " TABLESPACE " + tablespaceName));

            }
        }

        super.addObjectModifyActions(monitor, executionContext, actionList, command, options);
    }

    @Override
    public void renameObject(DBECommandContext commandContext, OracleTablePartition object, Map<String, Object> options, String newName) throws DBException {
        // Renaming goes through the inherited rename processing, and the SQL itself is built in
        // addObjectRenameActions.
        processObjectRename(commandContext, object, options, newName);
    }

    @Override
    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectRenameCommand command, Map<String, Object> options) {
        OracleTablePartition tablePartition = command.getObject();
        // Old and new names are both quoted against the data source, so renaming P1 to P2 on S.T
        // gives ALTER TABLE S.T RENAME PARTITION P1 TO P2.
        actions.add(new SQLDatabasePersistAction(
            "Rename table partition",
            "ALTER TABLE " + tablePartition.getParent().getFullyQualifiedName(DBPEvaluationContext.DDL) +
                " RENAME " + (tablePartition.isSubPartition() ? "SUB" : "") + "PARTITION " +
                DBUtils.getQuotedIdentifier(tablePartition.getDataSource(),
                    command.getOldName()) +
                " TO " +
                DBUtils.getQuotedIdentifier(tablePartition.getDataSource(),
                    command.getNewName())));
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        OracleTablePartition object = command.getObject();
        // The drop uses the same SUB prefix rule, so a sub-partition S1 gives ALTER TABLE S.T DROP
        // SUBPARTITION S1.
        actions.add(new SQLDatabasePersistAction(
            "Drop table partition",
            "ALTER TABLE " + object.getParent().getFullyQualifiedName(DBPEvaluationContext.DDL) +
                " DROP " + (object.isSubPartition() ? "SUB" : "") + "PARTITION " +
                DBUtils.getQuotedIdentifier(object)));
    }
}
