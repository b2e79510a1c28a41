package com.renritor.example;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.renritor.db.oracle.model.OracleGranteeGrantCommand;
import com.renritor.db.oracle.model.OracleGranteeGrants;
import com.renritor.db.oracle.model.OracleGranteeGrants.Grant;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleGrantee;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.edit.DBEObjectMaker;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code edit CLASS k=v... manager=MANAGER [configurator=CONFIGURATOR] -- STEP [-- STEP...]}, a STEP being {@code PATH
 * (PROPERTY=VALUE... | create [PROPERTY=VALUE...] | drop | rename=NAME | grant=NAME [admin=true] [default=true] | revoke=NAME)}
 * with an optional {@code manager=MANAGER} of its own: has the object manager make the SQL (or direct actions) of each
 * change of the object reached by the path ("/" is the data source), then prints and runs them all. A value runs to the
 * next " name=". The configurator's prompt opens on create and drop.
 * With a manager that is no SQL editor but an object maker ({@code -- [PARENT_PATH] create}), the manager makes the
 * new object, the configurator's prompt fills it and the manager saves it.
 */
final class Edit {

    private Edit() {
    }

    /** Actions made at once, saved as a command. */
    private record Actions(DBSObject object, List<DBEPersistAction> actions) implements DBECommand<DBSObject> {
        @Override
        public DBSObject getObject() {
            return object;
        }

        @Override
        public DBEPersistAction[] getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext context, Map<String, Object> options) {
            return actions.toArray(DBEPersistAction[]::new);
        }
    }

    @SuppressWarnings("unchecked")
    static void run(Main.Args args) throws Exception {
        // When a configurator is given and no manager= appears in the settings or in any step, the
        // configure path runs. A trailing " create" is stripped, leaving the parent path.
        if (args.settings().containsKey("configurator") && !args.settings().containsKey("manager") && !args.tail().contains("manager=")) {
            configure(args, args.tail().replaceFirst("\\s*create$", ""));
            return;
        }
        // Only the first of a comma-separated manager list is tested. If it is an object maker,
        // the whole run takes the create path.
        if (args.settings().containsKey("manager") && Main.create(args.settings().get("manager").split(",")[0]) instanceof DBEObjectMaker<?, ?> maker) {
            create(args, (DBEObjectMaker<DBSObject, ?>) maker, args.tail().replaceFirst("\\s*create$", ""));
            return;
        }
        if (args.settings().containsKey("configurator")) {
            DBEObjectConfigurator<?> configurator = (DBEObjectConfigurator<?>) Main.create(args.settings().get("configurator"));
            // The first type argument of the configurator's first generic interface names the
            // class it fills. Registering it there lets the SQL editor's create open this prompt.
            Type objectType = ((ParameterizedType) configurator.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
            SQLObjectEditor.registerConfigurator((Class<?>) objectType, configurator);
        }
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        List<DBECommand<?>> commands = new ArrayList<>();
        // One metadata session serves every step, so all statements run in it.
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(Main.MONITOR, (DBSObject) dataSource, "Edit")) {
            for (String step : args.tail().split(" -- ")) {
                // The path ends at the first space, so a path cannot contain spaces.
                String[] pathAndChange = step.strip().split(" ", 2);
                String change = pathAndChange.length > 1 ? pathAndChange[1] : "";
                String action = change.split(" ")[0];
                // The words "create" and "drop" are cut off so that only PROPERTY=VALUE pairs get
                // parsed.
                Map<String, Object> properties = properties(action.equals("create") || action.equals("drop") ? change.substring(action.length()) : change);
                // A step's own manager= overrides the run's one. It is removed so that it never
                // reaches the manager as a property.
                Object managerClass = properties.containsKey("manager") ? properties.remove("manager") : args.settings().get("manager");
                DBSObject object = (DBSObject) Main.find(dataSource, pathAndChange[0]);
                // Grant and revoke need no manager; the object must be an Oracle grantee.
                if (properties.containsKey("grant") || properties.containsKey("revoke")) {
                    grant((OracleGrantee) object, properties, commands);
                    continue;
                }
                SQLObjectEditor<DBSObject, ?> manager = (SQLObjectEditor<DBSObject, ?>) Main.create((String) managerClass);
                if (action.equals("create")) {
                    // A null command means the create prompt was cancelled.
                    DBECommand<?> command = manager.createObjectCommand(Main.MONITOR, object, properties);
                    if (command == null) {
                        throw new DBException("No SQL for '" + change + "' (cancelled)");
                    }
                    commands.add(command);
                } else if (properties.containsKey("rename")) {
                    ((DBEObjectRenamer<DBSObject>) manager).renameObject(commands::add, object, Map.of(), (String) properties.get("rename"));
                } else {
                    // A step that is neither a drop nor has any properties yields no actions, and
                    // so fails.
                    List<DBEPersistAction> actions = action.equals("drop") ? manager.deleteObject(Main.MONITOR, object, properties)
                        : properties.isEmpty() ? List.of() : manager.modifyObject(Main.MONITOR, object, properties);
                    if (actions.isEmpty()) {
                        throw new DBException("No SQL for '" + change + "' (give PROPERTY=VALUE..., create [PROPERTY=VALUE...] or drop; or cancelled)");
                    }
                    // Direct actions are wrapped as a command so they are gathered and run with
                    // the rest.
                    commands.add(new Actions(object, actions));
                }
            }
            // All the SQL is shown before it runs, as the server may refuse one statement of several.
            List<DBEPersistAction> actions = new ArrayList<>();
            for (DBECommand<?> command : commands) {
                // Actions are collected only after every step is in. Merged grant commands then
                // give their final SQL, and nothing runs if a later step fails.
                actions.addAll(List.of(command.getPersistActions(Main.MONITOR, session.getExecutionContext(), Map.of())));
            }
            for (DBEPersistAction action : actions) {
                System.out.println("-- " + action.getTitle());
                // An action with no script is a direct action. It does its work in afterExecute.
                if (action.getScript() != null) {
                    System.out.println(action.getScript() + ";");
                }
            }
            for (DBEPersistAction action : actions) {
                if (action.getScript() != null) {
                    try (JDBCStatement statement = session.createStatement()) {
                        statement.execute(action.getScript());
                    } catch (SQLException e) {
                        // The action hears of the error before it is thrown. The actions after it
                        // never run.
                        action.afterExecute(session, e);
                        throw e;
                    }
                }
                action.afterExecute(session, null);
                System.out.println("-- done");
            }
            // The model is updated only once every action has run.
            commands.forEach(DBECommand::updateModel);
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    /** PROPERTY=VALUE pairs, a value running to the next " name=". */
    private static Map<String, Object> properties(String text) {
        Map<String, Object> properties = new LinkedHashMap<>();
        // The text splits at the whitespace before a lowercase word followed by "=". "comment=two
        // words size=5" gives comment "two words" and size "5".
        for (String assignment : text.strip().split("\\s+(?=[a-z]\\w*=)")) {
            int eq = assignment.indexOf('=');
            // Pieces with no name before "=" are dropped.
            if (eq > 0) {
                properties.put(assignment.substring(0, eq), assignment.substring(eq + 1));
            }
        }
        return properties;
    }

    /** The latest target list of each grantee's grants: a merged command keeps its own privately. */
    private static final Map<OracleGrantee, List<Grant>> GRANT_TARGETS = new HashMap<>();

    /** What the grantee's grants page would do: grants or revokes one role or system privilege, chained to the step before on it. */
    private static void grant(OracleGrantee grantee, Map<String, Object> properties, List<DBECommand<?>> commands) throws DBException {
        // If the last command is a grant command on the same grantee, this step starts from the
        // targets it left. Otherwise the grants are loaded from the server.
        DBECommand<?> previous = commands.isEmpty() ? null : commands.getLast();
        List<Grant> before = previous instanceof OracleGranteeGrantCommand command && command.getObject() == grantee
            ? GRANT_TARGETS.get(grantee) : OracleGranteeGrants.load(Main.MONITOR, grantee);
        boolean granted = properties.containsKey("grant");
        String name = (String) properties.get(granted ? "grant" : "revoke");
        // Only names in the grantee's current grant list can be granted or revoked.
        if (before.stream().noneMatch(grant -> grant.name().equals(name))) {
            throw new DBException("No role or system privilege " + name + " to grant");
        }
        // Only the named entry changes. Admin is set only by admin=true. Default keeps its current
        // value unless default= is given. A revoke clears both.
        List<Grant> after = before.stream().map(grant -> !grant.name().equals(name) ? grant : new Grant(name, grant.role(), granted,
            granted && "true".equals(properties.get("admin")),
            granted && (properties.containsKey("default") ? "true".equals(properties.get("default")) : grant.defaultRole()),
            grant.defaultRoleAllowed())).toList();
        GRANT_TARGETS.put(grantee, after);
        OracleGranteeGrantCommand command = new OracleGranteeGrantCommand(grantee, before, after);
        // The same command back means no merge, so it is added. Null with a chained previous
        // command means the changes cancel out, so the previous one goes. Any other result means
        // the previous command took this change in.
        DBECommand<?> merged = command.merge(previous, new HashMap<>());
        if (merged == command) {
            commands.add(command);
        } else if (merged == null && previous instanceof OracleGranteeGrantCommand chained && chained.getObject() == grantee) {
            commands.remove(previous);
        }
    }

    /**
     * The manager makes a new child of the object at the path (or of the data source), its configurator's prompt fills
     * it, the manager saves it. With several (manager=A,B configurator=A,B), each makes a child of the one made before.
     */
    @SuppressWarnings("unchecked")
    private static void create(Main.Args args, DBEObjectMaker<DBSObject, ?> maker, String parentPath) throws Exception {
        String[] managers = args.settings().get("manager").split(",");
        // Each manager uses the configurator at the same index, so there must be at least as many
        // configurators as managers.
        String[] configurators = args.settings().get("configurator").split(",");
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            // The context drops the commands; saveNewObject does the writing.
            DBECommandContext context = command -> {
            };
            // An empty path or "/" makes the data source the parent.
            Object parent = parentPath.isEmpty() || parentPath.equals("/") ? dataSource : Main.find(dataSource, parentPath);
            for (int i = 0; i < managers.length; i++) {
                DBEObjectMaker<DBSObject, ?> manager = i == 0 ? maker : (DBEObjectMaker<DBSObject, ?>) Main.create(managers[i]);
                DBEObjectConfigurator<DBSObject> configurator = (DBEObjectConfigurator<DBSObject>) Main.create(configurators[i]);
                DBSObject object = configurator.configureObject(Main.MONITOR, context, parent,
                    manager.createNewObject(Main.MONITOR, context, parent, null, Map.of()), Map.of());
                // A cancelled prompt stops the chain; the objects already saved stay saved.
                if (object == null) {
                    System.out.println("Cancelled");
                    return;
                }
                manager.saveNewObject(Main.MONITOR, object);
                System.out.println("Created " + object.getName());
                // The next manager makes its object inside this one.
                parent = object;
            }
            if (managers.length > 1) {
                // With a chain of objects, the tree is printed two levels deep to show where each
                // one landed.
                Main.printTree(dataSource, "", 2);
            }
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
            // The first public constructor whose first parameter accepts the parent is used. Its
            // other arguments stay null.
            for (Constructor<?> constructor : ((Class<?>) objectType).getConstructors()) {
                if (constructor.getParameterTypes()[0].isInstance(parent)) {
                    Object[] arguments = new Object[constructor.getParameterCount()];
                    arguments[0] = parent;
                    // The configurator gets no command context here.
                    Object object = configurator.configureObject(Main.MONITOR, null, parent, constructor.newInstance(arguments), Map.of());
                    System.out.println(object == null ? "Cancelled"
                        : ((DBSObject) object).getName() + " (" + object.getClass().getSimpleName() + ")" + Main.properties(object));
                    return;
                }
            }
            throw new DBException(objectType.getTypeName() + " can't be made in " + parent);
        } finally {
            container.disconnect();
        }
    }
}
