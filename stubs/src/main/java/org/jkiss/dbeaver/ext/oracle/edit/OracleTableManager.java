// Stand-in for the host platform: makes the SQL that creates and drops Oracle tables.
package org.jkiss.dbeaver.ext.oracle.edit;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTableColumn;
import org.jkiss.dbeaver.ext.oracle.model.OracleTablePartition;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLTableManager;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.utils.CommonUtils;

public abstract class OracleTableManager extends SQLTableManager<OracleTable, OracleSchema> {

    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(OracleTableColumn.class, OracleTablePartition.class);

    @Override
    public Class<? extends DBSObject>[] getChildTypes() {
        return CHILD_TYPES;
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 0;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, OracleTable> getObjectsCache(OracleTable object) {
        return object.getSchema().getTableCache();
    }

    /** Gives the table a name no other table of the schema has: its own, or that with a number added. */
    protected void setNewObjectName(DBRProgressMonitor monitor, OracleSchema schema, OracleTable table) {
        String baseName = table.getName();
        try {
            List<String> names = schema.getTables(monitor).stream().map(OracleTable::getName).toList();
            for (int index = 1; names.contains(table.getName()); index++) {
                table.setName(baseName + "_" + index);
            }
        } catch (DBException e) {
            log.error("Cannot read the tables of " + schema.getName(), e);
        }
    }

    /** CREATE TABLE with the columns, then the table modifiers. */
    @Override
    protected void addStructObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
                                                StructCreateCommand command, Map<String, Object> options) throws DBException {
        OracleTable table = command.getObject();
        // Columns get only their name and data type here, and no key clauses are added; the host
        // platform's table manager writes full column declarations and the table's constraints.
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(table.getFullyQualifiedName(DBPEvaluationContext.DDL)).append(" (")
            .append(table.getCachedAttributes().stream()
                .map(column -> DBUtils.getQuotedIdentifier(column) + " " + column.getDataType())
                .collect(Collectors.joining(", ")))
            .append(")");
        appendTableModifiers(monitor, table, command, ddl, false, options);
        actions.add(new SQLDatabasePersistAction("Create table", ddl.toString()));
    }

    /** Clauses after the column list; the plain table has none. */
    protected void appendTableModifiers(DBRProgressMonitor monitor, OracleTable table, NestedObjectCommand tableProps, StringBuilder ddl,
                                        boolean alter, Map<String, Object> options) throws DBException {
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
                                          ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(new SQLDatabasePersistAction("Drop table", "DROP TABLE " + command.getObject().getFullyQualifiedName(DBPEvaluationContext.DDL)));
    }
}
