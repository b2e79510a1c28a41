package com.renritor.example;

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
 * {@code edit CLASS k=v... manager=MANAGER -- PATH (PROPERTY=VALUE... | create [PROPERTY=VALUE...] | drop)}: has the
 * object manager make the SQL that sets the properties of (or drops) the object reached by the path, or that creates
 * a new object in it with those properties set, prints it and runs it. A value runs to the next " name=".
 */
final class Edit {

    private Edit() {
    }

    @SuppressWarnings("unchecked")
    static void run(Main.Args args) throws Exception {
        if (Main.create(args.settings().get("manager").split(",")[0]) instanceof DBEObjectMaker<?, ?>) {
            make(args, args.tail().replaceFirst("\\s*create$", ""));
            return;
        }
        SQLObjectEditor<DBSObject, ?> manager = (SQLObjectEditor<DBSObject, ?>) Main.create(args.settings().get("manager"));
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
                throw new DBException("No SQL for '" + change + "' (give PROPERTY=VALUE..., create [PROPERTY=VALUE...] or drop)");
            }
            for (DBEPersistAction action : actions) {
                System.out.println("-- " + action.getTitle());
                System.out.println(action.getScript() + ";");
                try (JDBCStatement statement = session.createStatement()) {
                    statement.execute(action.getScript());
                    System.out.println("-- done");
                }
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    /**
     * {@code edit CLASS k=v... manager=MAKER,... configurator=CONFIGURATOR,... -- PARENT_PATH create}: each manager in
     * turn makes a new child of the object at the path ("/" is the data source), then of the object made before; its
     * configurator's prompt fills it and the manager saves it.
     */
    @SuppressWarnings("unchecked")
    private static void make(Main.Args args, String parentPath) throws Exception {
        String[] managers = args.settings().get("manager").split(",");
        String[] configurators = args.settings().get("configurator").split(",");
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            DBECommandContext context = new DBECommandContext() {
            };
            Object parent = Main.find(dataSource, parentPath);
            for (int i = 0; i < managers.length; i++) {
                DBEObjectMaker<DBSObject, ?> manager = (DBEObjectMaker<DBSObject, ?>) Main.create(managers[i]);
                DBEObjectConfigurator<DBSObject> configurator = (DBEObjectConfigurator<DBSObject>) Main.create(configurators[i]);
                DBSObject object = configurator.configureObject(Main.MONITOR, context, parent,
                    manager.createNewObject(Main.MONITOR, context, parent, null, Map.of()), Map.of());
                if (object == null) {
                    System.out.println("Cancelled");
                    return;
                }
                manager.saveNewObject(Main.MONITOR, object);
                System.out.println("Created " + object.getName());
                parent = object;
            }
            Main.printTree(dataSource, "", 2);
        } finally {
            container.disconnect();
        }
    }
}
