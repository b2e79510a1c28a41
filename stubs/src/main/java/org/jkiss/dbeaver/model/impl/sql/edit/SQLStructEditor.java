// Stand-in for the host platform: a manager of objects that hold nested objects (a table and its columns).
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class SQLStructEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> extends SQLObjectEditor<OBJECT, CONTAINER> {

    protected abstract void addStructObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                         List<DBEPersistAction> actions, StructCreateCommand command,
                                                         Map<String, Object> options) throws DBException;

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions,
                                          ObjectCreateCommand command, Map<String, Object> options) throws DBException {
        addStructObjectCreateActions(monitor, executionContext, actions, (StructCreateCommand) command, options);
    }

    @Override
    public StructCreateCommand makeCreateCommand(OBJECT object, Map<String, Object> options) {
        return new StructCreateCommand(object);
    }

    /** The creation of an object together with its nested objects. */
    public class StructCreateCommand extends ObjectCreateCommand {

        private boolean ignoreNestedCommands;

        public StructCreateCommand(OBJECT object) {
            super(object);
        }

        public void setIgnoreNestedCommands(boolean ignoreNestedCommands) {
            this.ignoreNestedCommands = ignoreNestedCommands;
        }
    }
}
