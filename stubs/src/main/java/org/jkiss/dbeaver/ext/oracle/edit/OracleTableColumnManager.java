// Stand-in for the host platform: makes the SQL that adds and drops columns of Oracle tables.
package org.jkiss.dbeaver.ext.oracle.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.ext.oracle.model.OracleTableColumn;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public class OracleTableColumnManager extends SQLObjectEditor<OracleTableColumn, OracleTable> {

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return 0;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, OracleTableColumn> getObjectsCache(OracleTableColumn object) {
        return object.getTable().getAttributeCache();
    }

    @Override
    protected OracleTableColumn createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom,
                                                     Map<String, Object> options) {
        OracleTableColumn column = new OracleTableColumn((OracleTable) container);
        column.setName("NEW_COLUMN");
        column.setDataType("VARCHAR2(100)");
        return column;
    }

    /** A column of a new table is part of its CREATE TABLE. */
    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
                                          ObjectCreateCommand command, Map<String, Object> options) {
        OracleTableColumn column = command.getObject();
        if (column.getTable().isPersisted()) {
            // Only the name and the data type are written in this stub; the host platform's column
            // declaration also carries the default value and NOT NULL.
            actions.add(new SQLDatabasePersistAction("Add column", "ALTER TABLE " + column.getTable().getFullyQualifiedName(DBPEvaluationContext.DDL)
                + " ADD " + DBUtils.getQuotedIdentifier(column) + " " + column.getDataType()));
        }
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
                                          ObjectDeleteCommand command, Map<String, Object> options) {
        OracleTableColumn column = command.getObject();
        actions.add(new SQLDatabasePersistAction("Drop column", "ALTER TABLE " + column.getTable().getFullyQualifiedName(DBPEvaluationContext.DDL)
            + " DROP COLUMN " + DBUtils.getQuotedIdentifier(column)));
    }
}
