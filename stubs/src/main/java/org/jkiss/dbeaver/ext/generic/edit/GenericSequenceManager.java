// Stand-in for the host platform: creates and drops sequences of generic containers, and comments them.
package org.jkiss.dbeaver.ext.generic.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public class GenericSequenceManager extends SQLObjectEditor<GenericSequence, GenericStructContainer> {

    @Override
    public boolean canEditObject(GenericSequence object) {
        return false;
    }

    @Override
    public boolean canDeleteObject(GenericSequence object) {
        return true;
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        return FEATURE_SAVE_IMMEDIATELY;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, GenericSequence> getObjectsCache(GenericSequence object) {
        return null;
    }

    @Override
    protected GenericSequence createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
                                                   Object copyFrom, Map<String, Object> options) {
        return new GenericSequence((GenericStructContainer) container, "new_sequence", null, null, null, null, null);
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        actions.add(new SQLDatabasePersistAction("Create sequence", "CREATE SEQUENCE " + name(command.getObject())));
    }

    @Override
    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectChangeCommand command, Map<String, Object> options) {
        GenericSequence sequence = command.getObject();
        if (command.getProperties().containsKey("description")) {
            actions.add(new SQLDatabasePersistAction("Comment sequence", "COMMENT ON SEQUENCE " + name(sequence) + " IS "
                + SQLUtils.quoteString(sequence, sequence.getDescription())));
        }
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        actions.add(new SQLDatabasePersistAction("Drop sequence", "DROP SEQUENCE " + name(command.getObject())));
    }

    private static String name(GenericSequence sequence) {
        return DBUtils.getFullQualifiedName(sequence.getDataSource(), (GenericStructContainer) sequence.getParentObject(), sequence);
    }
}
