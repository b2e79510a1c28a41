package com.renritor.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.edit.DBEObjectMaker;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code edit CLASS k=v... manager=MANAGER [configurator=CONFIGURATOR] -- PATH (PROPERTY=VALUE... | create [PROPERTY=VALUE...]
 * | drop)}: has the object manager make the SQL (or direct actions) that sets the properties of (or drops) the object
 * reached by the path ("/" is the data source), or that creates a new object in it with those properties set, prints it
 * and runs it. A value runs to the next " name=". The configurator's prompt opens on create and drop.
 * With a manager that is no SQL editor but an object maker ({@code -- [PARENT_PATH] create}), the manager makes the
 * new object, the configurator's prompt fills it and the manager saves it.
 */
final class Edit {

    private Edit() {
    }

    @SuppressWarnings("unchecked")
    static void run(Main.Args args) throws Exception {
        if (!args.settings().containsKey("manager")) {
            configure(args, args.tail().replaceFirst("\\s*create$", ""));
            return;
        }
        Object editor = Main.create(args.settings().get("manager"));
        if (editor instanceof DBEObjectMaker<?, ?> maker) {
            create(args, (DBEObjectMaker<DBSObject, ?>) maker, args.tail().replaceFirst("\\s*create$", ""));
            return;
        }
        SQLObjectEditor<DBSObject, ?> manager = (SQLObjectEditor<DBSObject, ?>) editor;
        if (args.settings().containsKey("configurator")) {
            DBEObjectConfigurator<?> configurator = (DBEObjectConfigurator<?>) Main.create(args.settings().get("configurator"));
            Type objectType = ((ParameterizedType) configurator.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
            SQLObjectEditor.registerConfigurator((Class<?>) objectType, configurator);
        }
        String[] pathAndChange = args.tail().split(" ", 2);
        String change = pathAndChange.length > 1 ? pathAndChange[1] : "";
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(Main.MONITOR, (DBSObject) dataSource, "Edit")) {
            DBSObject object = (DBSObject) Main.find(dataSource, pathAndChange[0]);
            boolean create = change.equals("create") || change.startsWith("create ");
            Map<String, Object> properties = new LinkedHashMap<>();
            for (String assignment : change.replaceFirst("^create\\s*", "").split("\\s+(?=[a-z]\\w*=)")) {
                int eq = assignment.indexOf('=');
                if (eq > 0) {
                    properties.put(assignment.substring(0, eq), assignment.substring(eq + 1));
                }
            }
            List<DBEPersistAction> actions = change.equals("drop") ? manager.deleteObject(Main.MONITOR, object, Map.of())
                : create ? manager.createObject(Main.MONITOR, object, properties)
                : !properties.isEmpty() ? manager.modifyObject(Main.MONITOR, object, properties)
                : List.of();
            if (actions.isEmpty()) {
                throw new DBException("No SQL for '" + change + "' (give PROPERTY=VALUE..., create [PROPERTY=VALUE...] or drop; or cancelled)");
            }
            for (DBEPersistAction action : actions) {
                System.out.println("-- " + action.getTitle());
                if (action.getScript() != null) {
                    System.out.println(action.getScript() + ";");
                    try (JDBCStatement statement = session.createStatement()) {
                        statement.execute(action.getScript());
                    }
                }
                action.afterExecute(session, null);
                System.out.println("-- done");
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    /** The manager makes a new child of the object at the path (or of the data source), its configurator's prompt fills it, the manager saves it. */
    @SuppressWarnings("unchecked")
    private static void create(Main.Args args, DBEObjectMaker<DBSObject, ?> manager, String parentPath) throws Exception {
        DBEObjectConfigurator<DBSObject> configurator = (DBEObjectConfigurator<DBSObject>) Main.create(args.settings().get("configurator"));
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            DBECommandContext context = command -> {
            };
            Object parent = parentPath.isEmpty() || parentPath.equals("/") ? dataSource : Main.find(dataSource, parentPath);
            DBSObject object = configurator.configureObject(Main.MONITOR, context, parent,
                manager.createNewObject(Main.MONITOR, context, parent, null, Map.of()), Map.of());
            if (object == null) {
                System.out.println("Cancelled");
                return;
            }
            manager.saveNewObject(Main.MONITOR, object);
            System.out.println("Created " + object.getName());
        } finally {
            container.disconnect();
        }
    }

    /**
     * With no manager, the host makes a new object of the type the configurator fills in, in the object at the path (its
     * constructor takes that object first); the configurator's prompt fills it in and the object is printed.
     */
    @SuppressWarnings("unchecked")
    private static void configure(Main.Args args, String parentPath) throws Exception {
        DBEObjectConfigurator<Object> configurator = (DBEObjectConfigurator<Object>) Main.create(args.settings().get("configurator"));
        Type objectType = ((ParameterizedType) configurator.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        DataSourceDescriptor container = Main.container(args);
        try {
            DBPDataSource dataSource = container.connect(Main.MONITOR);
            Object parent = parentPath.isEmpty() || parentPath.equals("/") ? dataSource : Main.find(dataSource, parentPath);
            for (Constructor<?> constructor : ((Class<?>) objectType).getConstructors()) {
                if (constructor.getParameterTypes()[0].isInstance(parent)) {
                    Object[] arguments = new Object[constructor.getParameterCount()];
                    arguments[0] = parent;
                    Object object = configurator.configureObject(Main.MONITOR, null, parent, constructor.newInstance(arguments), Map.of());
                    System.out.println(object == null ? "Cancelled" : object.getClass().getSimpleName() + Main.properties(object));
                    return;
                }
            }
            throw new DBException(objectType.getTypeName() + " can't be made in " + parent);
        } finally {
            container.disconnect();
        }
    }
}
