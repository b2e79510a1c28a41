// Stand-in for the host platform: an object manager that turns changes of objects into SQL.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    /** Maker option: a change is saved as soon as it is made. */
    public static final long FEATURE_SAVE_IMMEDIATELY = 1;

    protected static final Log log = Log.getLog(SQLObjectEditor.class);

    public boolean canCreateObject(Object container) {
        return true;
    }

    public boolean canEditObject(OBJECT object) {
        return true;
    }

    public boolean canDeleteObject(OBJECT object) {
        return true;
    }

    public abstract long getMakerOptions(DBPDataSource dataSource);

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
                                                   Object copyFrom, Map<String, Object> options) throws DBException;

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                   List<DBEPersistAction> actions, ObjectCreateCommand command,
                                                   Map<String, Object> options) throws DBException;

    protected void addObjectExtraActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                         List<DBEPersistAction> actions, NestedObjectCommand<OBJECT, PropertyHandler> command,
                                         Map<String, Object> options) throws DBException {
    }

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                   List<DBEPersistAction> actions, ObjectDeleteCommand command,
                                                   Map<String, Object> options) throws DBException;

    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actionList, ObjectChangeCommand command,
                                          Map<String, Object> options) throws DBException {
    }

    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectRenameCommand command,
                                          Map<String, Object> options) throws DBException {
    }

    /** Creates a new object in the container, sets the properties (by name) on it and caches it; saving the command creates it. */
    @SuppressWarnings("unchecked")
    public DBECommand<OBJECT> createObject(DBRProgressMonitor monitor, Object container, Map<String, Object> properties) throws DBException {
        if (!canCreateObject(container)) {
            throw new DBException("No object can be created in " + container);
        }
        OBJECT object = createDatabaseObject(monitor, null, container, null, Map.of());
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            new PropertyHandler(property.getKey(), property.getValue()).apply(object);
        }
        DBSObjectCache<? extends DBSObject, OBJECT> cache = getObjectsCache(object);
        if (cache != null) {
            cache.cacheObject(object);
        }
        return makeCreateCommand(object, Map.of());
    }

    public ObjectCreateCommand makeCreateCommand(OBJECT object, Map<String, Object> options) {
        return new ObjectCreateCommand(object);
    }

    /** Queues the rename of the object in the context. */
    protected void processObjectRename(DBECommandContext commandContext, OBJECT object, Map<String, Object> options, String newName) throws DBException {
        commandContext.addCommand(new ObjectRenameCommand(object, newName));
    }

    /** Sets the properties (by name) on the object and gives the actions that save them. */
    public List<DBEPersistAction> modifyObject(DBRProgressMonitor monitor, OBJECT object, Map<String, Object> properties) throws DBException {
        ObjectChangeCommand command = new ObjectChangeCommand(object);
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            PropertyHandler handler = new PropertyHandler(property.getKey(), property.getValue());
            handler.apply(object);
            ((NestedObjectCommand<OBJECT, PropertyHandler>) command).handlers.put(property.getKey(), handler);
        }
        List<DBEPersistAction> actions = new ArrayList<>();
        if (!canEditObject(object)) {
            throw new DBException(object.getName() + " cannot be edited");
        }
        addObjectModifyActions(monitor, object::getDataSource, actions, command, Map.of());
        addObjectExtraActions(monitor, object::getDataSource, actions, command, Map.of());
        return actions;
    }

    /** Gives the actions that delete the object. */
    public List<DBEPersistAction> deleteObject(DBRProgressMonitor monitor, OBJECT object, Map<String, Object> options) throws DBException {
        if (!canDeleteObject(object)) {
            throw new DBException(object.getName() + " cannot be deleted");
        }
        List<DBEPersistAction> actions = new ArrayList<>();
        addObjectDeleteActions(monitor, object::getDataSource, actions, new ObjectDeleteCommand(object), options);
        return actions;
    }

    /** A change of one object, with the properties changed. */
    public static class NestedObjectCommand<T extends DBSObject, H> {

        private final T object;
        private final Map<String, H> handlers = new LinkedHashMap<>();

        public NestedObjectCommand(T object) {
            this.object = object;
        }

        public T getObject() {
            return object;
        }

        public boolean hasProperty(String id) {
            return handlers.containsKey(id);
        }
    }

    /** A new value of one property, set through the object's setter. */
    public static class PropertyHandler {

        private final String id;
        private final Object value;

        public PropertyHandler(String id, Object value) {
            this.id = id;
            this.value = value;
        }

        void apply(DBSObject object) throws DBException {
            String setter = "set" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
            Method method = Arrays.stream(object.getClass().getMethods())
                .filter(candidate -> candidate.getName().equals(setter) && candidate.getParameterCount() == 1)
                .findFirst().orElseThrow(() -> new DBException("Property " + id + " of " + object.getName() + " cannot be set"));
            try {
                method.invoke(object, value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DBException("Cannot set " + id + " of " + object.getName(), e);
            }
        }
    }

    public class ObjectCreateCommand extends NestedObjectCommand<OBJECT, PropertyHandler> implements DBECommand<OBJECT> {

        public ObjectCreateCommand(OBJECT object) {
            super(object);
        }

        @Override
        public DBEPersistAction[] getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                    Map<String, Object> options) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectCreateActions(monitor, executionContext, actions, this, options);
            return actions.toArray(DBEPersistAction[]::new);
        }
    }

    public class ObjectChangeCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        public ObjectChangeCommand(OBJECT object) {
            super(object);
        }

        public Object getProperty(Object id) {
            PropertyHandler handler = ((NestedObjectCommand<OBJECT, PropertyHandler>) this).handlers.get(id);
            return handler == null ? null : handler.value;
        }

        public Map<Object, Object> getProperties() {
            Map<Object, Object> properties = new LinkedHashMap<>();
            ((NestedObjectCommand<OBJECT, PropertyHandler>) this).handlers.forEach((id, handler) -> properties.put(id, handler.value));
            return properties;
        }
    }

    public class ObjectRenameCommand implements DBECommand<OBJECT> {

        private final OBJECT object;
        private final String oldName;
        private final String newName;

        public ObjectRenameCommand(OBJECT object, String newName) {
            this.object = object;
            this.oldName = object.getName();
            this.newName = newName;
        }

        @Override
        public OBJECT getObject() {
            return object;
        }

        public String getOldName() {
            return oldName;
        }

        public String getNewName() {
            return newName;
        }

        @Override
        public DBEPersistAction[] getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                    Map<String, Object> options) throws DBException {
            List<DBEPersistAction> actions = new ArrayList<>();
            addObjectRenameActions(monitor, executionContext, actions, this, options);
            return actions.toArray(DBEPersistAction[]::new);
        }
    }

    public class ObjectDeleteCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        public ObjectDeleteCommand(OBJECT object) {
            super(object);
        }
    }
}
