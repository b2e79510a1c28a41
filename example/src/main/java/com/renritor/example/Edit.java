package com.renritor.example;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code edit CLASS k=v... manager=MANAGER [configurator=CONFIGURATOR] -- PATH (PROPERTY=VALUE | create | drop)}: has
 * the object manager make the SQL (or direct actions) that sets the property of, creates a child of (with the
 * configurator's prompt) or drops the object reached by the path ("/" is the data source), prints it and runs it.
 */
final class Edit {

    private Edit() {
    }

    @SuppressWarnings("unchecked")
    static void run(Main.Args args) throws Exception {
        SQLObjectEditor<DBSObject, ?> manager = (SQLObjectEditor<DBSObject, ?>) Main.create(args.settings().get("manager"));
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
            int eq = change.indexOf('=');
            List<DBEPersistAction> actions = change.equals("create") ? manager.createObject(Main.MONITOR, object, Map.of())
                : change.equals("drop") ? manager.deleteObject(Main.MONITOR, object, Map.of())
                : eq > 0 ? manager.modifyObject(Main.MONITOR, object, Map.of(change.substring(0, eq), change.substring(eq + 1)))
                : List.of();
            if (actions.isEmpty()) {
                throw new DBException("No SQL for '" + change + "' (give PROPERTY=VALUE, create or drop; or cancelled)");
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
}
