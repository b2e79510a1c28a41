// Stand-in for the host platform: an object manager that turns changes of objects into SQL.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    /** Maker option: a change is saved as soon as it is made. */
    public static final long FEATURE_SAVE_IMMEDIATELY = 1;

    protected static final Log log = Log.getLog(SQLObjectEditor.class);

    /** Configurators by the class of the objects they configure, as the host's registry binds them. */
    private static final Map<Class<?>, DBEObjectConfigurator<?>> CONFIGURATORS = new HashMap<>();

    public static void registerConfigurator(Class<?> objectType, DBEObjectConfigurator<?> configurator) {
        CONFIGURATORS.put(objectType, configurator);
    }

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

    protected void addObjectModifyActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectChangeCommand command,
                                          Map<String, Object> options) throws DBException {
    }

    protected void addObjectRenameActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectRenameCommand command,
                                          Map<String, Object> options) throws DBException {
    }

    /** Refuses values that can't be saved, before any SQL is made. */
    protected void validateObjectProperties(DBRProgressMonitor monitor, ObjectChangeCommand command, Map<String, Object> options) throws DBException {
    }

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                   List<DBEPersistAction> actions, ObjectDeleteCommand command,
                                                   Map<String, Object> options) throws DBException;

    /** Sets the properties (by name) on the object and gives the actions that save them. */
    public List<DBEPersistAction> modifyObject(DBRProgressMonitor monitor, OBJECT object, Map<String, Object> properties) throws DBException {
        if (!canEditObject(object)) {
            throw new DBException(object.getName() + " cannot be edited");
        }
        ObjectChangeCommand command = new ObjectChangeCommand(object);
        command.apply(properties);
        validateObjectProperties(monitor, command, Map.of());
        List<DBEPersistAction> actions = new ArrayList<>();
        addObjectModifyActions(monitor, object::getDataSource, actions, command, Map.of());
        addObjectExtraActions(monitor, object::getDataSource, actions, command, Map.of());
        return actions;
    }

    /**
     * Makes a new object in the container, sets the properties (by name) on it, has its configurator fill it in and
     * gives the actions that create it (none if the configurator cancels).
     */
    public List<DBEPersistAction> createObject(DBRProgressMonitor monitor, Object container, Map<String, Object> properties) throws DBException {
        ObjectCreateCommand command = createObjectCommand(monitor, container, properties);
        return command == null ? new ArrayList<>() : List.of(command.getPersistActions(monitor, command.getObject()::getDataSource, Map.of()));
    }

    /**
     * The same, but the new object is cached, so that objects can be made in it in turn, and the command (null if the
     * configurator cancels) gives the actions that create it when it is saved.
     */
    public ObjectCreateCommand createObjectCommand(DBRProgressMonitor monitor, Object container, Map<String, Object> properties) throws DBException {
        if (!canCreateObject(container)) {
            throw new DBException("No object can be created here");
        }
        OBJECT object = createDatabaseObject(monitor, null, container, null, Map.of());
        ObjectCreateCommand command = makeCreateCommand(object, Map.of());
        command.apply(properties);
        if (configureObject(monitor, null, container, object, Map.of()) == null) {
            return null;
        }
        validateObjectProperties(monitor, command, Map.of());
        DBSObjectCache<? extends DBSObject, OBJECT> cache = getObjectsCache(object);
        if (cache != null) {
            cache.cacheObject(object);
        }
        return command;
    }

    public ObjectCreateCommand makeCreateCommand(OBJECT object, Map<String, Object> options) {
        return new ObjectCreateCommand(object);
    }

    /** Queues the rename of the object in the context. */
    protected void processObjectRename(DBECommandContext commandContext, OBJECT object, Map<String, Object> options, String newName) throws DBException {
        commandContext.addCommand(new ObjectRenameCommand(object, newName));
    }

    /** Queues the deletion of the object in the command context. */
    public void deleteObject(DBECommandContext commandContext, OBJECT object, Map<String, Object> options) throws DBException {
        commandContext.addCommand(new ObjectDeleteCommand(object));
    }

    /** Runs the configurator bound to the object's class, if any; null means cancelled. */
    @SuppressWarnings("unchecked")
    protected <T> T configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, T object, Map<String, Object> options) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            if (CONFIGURATORS.get(type) instanceof DBEObjectConfigurator<?> configurator) {
                return ((DBEObjectConfigurator<T>) configurator).configureObject(monitor, commandContext, container, object, options);
            }
        }
        return object;
    }

    /** Gives the actions that delete the object. */
    public List<DBEPersistAction> deleteObject(DBRProgressMonitor monitor, OBJECT object, Map<String, Object> options) throws DBException {
        if (!canDeleteObject(object)) {
            throw new DBException(object.getName() + " cannot be deleted");
        }
        List<DBEPersistAction> actions = new ArrayList<>();
        List<DBECommand<?>> commands = new ArrayList<>();
        deleteObject(commands::add, object, options);
        for (DBECommand<?> command : commands) {
            addObjectDeleteActions(monitor, object::getDataSource, actions, (ObjectDeleteCommand) command, options);
        }
        return actions;
    }

    /** A change of one object, with the properties changed. */
    public static class NestedObjectCommand<T extends DBSObject, H> implements DBECommand<T> {

        private final T object;
        private final Map<String, H> handlers = new LinkedHashMap<>();

        public NestedObjectCommand(T object) {
            this.object = object;
        }

        @Override
        public T getObject() {
            return object;
        }

        Map<String, H> handlers() {
            return handlers;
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

        /** Sets the value, given as text where the setter takes a boolean or a number; gives the value set. */
        Object apply(DBSObject object) throws DBException {
            String setter = "set" + Character.toUpperCase(id.charAt(0)) + id.substring(1);
            Method method = Arrays.stream(object.getClass().getMethods())
                .filter(candidate -> candidate.getName().equals(setter) && candidate.getParameterCount() == 1)
                .findFirst().orElseThrow(() -> new DBException("Property " + id + " of " + object.getName() + " cannot be set"));
            Class<?> type = method.getParameterTypes()[0];
            Object typed = !(value instanceof String text) ? value
                : type == boolean.class || type == Boolean.class ? Boolean.valueOf(text)
                : type == int.class || type == Integer.class ? Integer.valueOf(text)
                : type == long.class || type == Long.class ? Long.valueOf(text)
                : type.isEnum() ? enumConstant(type, text) : value;
            try {
                method.invoke(object, typed);
                return typed;
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DBException("Cannot set " + id + " of " + object.getName(), e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    /** A change of one object: the properties set, by id, with their new values. */
    public class ObjectChangeCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        private final Map<Object, Object> properties = new LinkedHashMap<>();

        public ObjectChangeCommand(OBJECT object) {
            super(object);
        }

        void apply(Map<String, Object> values) throws DBException {
            for (Map.Entry<String, Object> property : values.entrySet()) {
                PropertyHandler handler = new PropertyHandler(property.getKey(), property.getValue());
                properties.put(property.getKey(), handler.apply(getObject()));
                handlers().put(property.getKey(), handler);
            }
        }

        public Map<Object, Object> getProperties() {
            return properties;
        }

        public Object getProperty(Object id) {
            return properties.get(id);
        }
    }

    public class ObjectCreateCommand extends ObjectChangeCommand {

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
