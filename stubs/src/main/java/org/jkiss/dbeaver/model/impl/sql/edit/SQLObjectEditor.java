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

    /** Configurators by the class of the objects they configure, as the host's registry binds them. */
    private static final Map<Class<?>, DBEObjectConfigurator<?>> CONFIGURATORS = new HashMap<>();

    public static void registerConfigurator(Class<?> objectType, DBEObjectConfigurator<?> configurator) {
        CONFIGURATORS.put(objectType, configurator);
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

    protected abstract void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                   List<DBEPersistAction> actions, ObjectDeleteCommand command,
                                                   Map<String, Object> options) throws DBException;

    /** Sets the properties (by name) on the object and gives the actions that save them. */
    public List<DBEPersistAction> modifyObject(DBRProgressMonitor monitor, OBJECT object, Map<String, Object> properties) throws DBException {
        if (!canEditObject(object)) {
            throw new DBException(object.getName() + " cannot be edited");
        }
        ObjectChangeCommand command = new ObjectChangeCommand(object);
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            PropertyHandler handler = new PropertyHandler(property.getKey(), property.getValue());
            handler.apply(object);
            command.handlers.put(property.getKey(), handler);
        }
        List<DBEPersistAction> actions = new ArrayList<>();
        addObjectModifyActions(monitor, object::getDataSource, actions, command, Map.of());
        addObjectExtraActions(monitor, object::getDataSource, actions, command, Map.of());
        return actions;
    }

    /** Makes a new object in the container, has its configurator fill it in, and gives the actions that create it (none if cancelled). */
    public List<DBEPersistAction> createObject(DBRProgressMonitor monitor, Object container, Map<String, Object> options) throws DBException {
        OBJECT object = createDatabaseObject(monitor, null, container, null, options);
        List<DBEPersistAction> actions = new ArrayList<>();
        if (configureObject(monitor, null, container, object, options) != null) {
            addObjectCreateActions(monitor, object::getDataSource, actions, new ObjectCreateCommand(object), options);
        }
        return actions;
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
        final Map<String, H> handlers = new LinkedHashMap<>();

        public NestedObjectCommand(T object) {
            this.object = object;
        }

        @Override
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
            Class<?> type = method.getParameterTypes()[0];
            try {
                method.invoke(object, type.isEnum() && value instanceof String name ? enumConstant(type, name) : value);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DBException("Cannot set " + id + " of " + object.getName(), e);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    public class ObjectChangeCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        public ObjectChangeCommand(OBJECT object) {
            super(object);
        }
    }

    public class ObjectCreateCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        public ObjectCreateCommand(OBJECT object) {
            super(object);
        }
    }

    public class ObjectDeleteCommand extends NestedObjectCommand<OBJECT, PropertyHandler> {

        public ObjectDeleteCommand(OBJECT object) {
            super(object);
        }
    }
}
