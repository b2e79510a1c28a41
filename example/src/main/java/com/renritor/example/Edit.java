package com.renritor.example;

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
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code edit CLASS k=v... manager=MANAGER -- STEP [-- STEP...]}, a STEP being
 * {@code PATH (PROPERTY=VALUE... | drop | create PROPERTY=VALUE... | rename=NAME | grant=NAME [admin=true] [default=true] | revoke=NAME)}
 * with an optional {@code manager=MANAGER} of its own: has the object manager make the SQL of each change of the object
 * reached by the path ({@code /} for the data source), then prints and runs it.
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
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        List<DBECommand<?>> commands = new ArrayList<>();
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(Main.MONITOR, (DBSObject) dataSource, "Edit")) {
            for (String step : args.tail().split(" -- ")) {
                String[] pathAndChange = step.strip().split(" ", 2);
                String change = pathAndChange.length > 1 ? pathAndChange[1] : "";
                String action = change.split(" ")[0];
                Map<String, Object> properties = properties(action.equals("create") || action.equals("drop") ? change.substring(action.length()) : change);
                Object managerClass = properties.containsKey("manager") ? properties.remove("manager") : args.settings().get("manager");
                DBSObject object = (DBSObject) (pathAndChange[0].equals("/") ? dataSource : Main.find(dataSource, pathAndChange[0]));
                if (properties.containsKey("grant") || properties.containsKey("revoke")) {
                    grant((OracleGrantee) object, properties, commands);
                    continue;
                }
                SQLObjectEditor<DBSObject, ?> manager = (SQLObjectEditor<DBSObject, ?>) Main.create((String) managerClass);
                if (action.equals("create")) {
                    commands.add(manager.createObjectCommand(Main.MONITOR, object, properties));
                } else if (properties.containsKey("rename")) {
                    ((DBEObjectRenamer<DBSObject>) manager).renameObject(commands::add, object, Map.of(), (String) properties.get("rename"));
                } else {
                    List<DBEPersistAction> actions = action.equals("drop") ? manager.deleteObject(Main.MONITOR, object, properties)
                        : properties.isEmpty() ? List.of() : manager.modifyObject(Main.MONITOR, object, properties);
                    if (actions.isEmpty()) {
                        throw new DBException("No SQL for '" + change + "' (give PROPERTY=VALUE..., create [PROPERTY=VALUE...] or drop)");
                    }
                    commands.add(new Actions(object, actions));
                }
            }
            for (DBECommand<?> command : commands) {
                for (DBEPersistAction action : command.getPersistActions(Main.MONITOR, session.getExecutionContext(), Map.of())) {
                    System.out.println("-- " + action.getTitle());
                    System.out.println(action.getScript() + ";");
                    try (JDBCStatement statement = session.createStatement()) {
                        statement.execute(action.getScript());
                    } catch (SQLException e) {
                        if (action instanceof SQLDatabasePersistAction sqlAction) {
                            sqlAction.afterExecute(session, e);
                        }
                        throw e;
                    }
                    if (action instanceof SQLDatabasePersistAction sqlAction) {
                        sqlAction.afterExecute(session, null);
                    }
                    System.out.println("-- done");
                }
                command.updateModel();
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    /** PROPERTY=VALUE pairs, a value running to the next " name=". */
    private static Map<String, Object> properties(String text) {
        Map<String, Object> properties = new LinkedHashMap<>();
        for (String assignment : text.strip().split("\\s+(?=[a-z]\\w*=)")) {
            int eq = assignment.indexOf('=');
            if (eq > 0) {
                properties.put(assignment.substring(0, eq), assignment.substring(eq + 1));
            }
        }
        return properties;
    }

    /** What the grantee's grants page would do: grants or revokes one role or system privilege, chained to the step before on it. */
    private static void grant(OracleGrantee grantee, Map<String, Object> properties, List<DBECommand<?>> commands) throws DBException {
        DBECommand<?> previous = commands.isEmpty() ? null : commands.getLast();
        List<Grant> before = previous instanceof OracleGranteeGrantCommand command && command.getObject() == grantee
            ? command.getAfter() : OracleGranteeGrants.load(Main.MONITOR, grantee);
        boolean granted = properties.containsKey("grant");
        String name = (String) properties.get(granted ? "grant" : "revoke");
        if (before.stream().noneMatch(grant -> grant.name().equals(name))) {
            throw new DBException("No role or system privilege " + name + " to grant");
        }
        List<Grant> after = before.stream().map(grant -> !grant.name().equals(name) ? grant : new Grant(name, grant.role(), granted,
            granted && "true".equals(properties.get("admin")),
            granted && (properties.containsKey("default") ? "true".equals(properties.get("default")) : grant.defaultRole()),
            grant.defaultRoleAllowed())).toList();
        OracleGranteeGrantCommand command = new OracleGranteeGrantCommand(grantee, before, after);
        DBECommand<?> merged = command.merge(previous, new HashMap<>());
        if (merged == command) {
            commands.add(command);
        } else if (merged == null && previous instanceof OracleGranteeGrantCommand chained && chained.getObject() == grantee) {
            commands.remove(previous);
        }
    }
}
