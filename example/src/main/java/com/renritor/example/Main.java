package com.renritor.example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * Does the host's part: creates by class name what the host takes from its registry, builds a
 * connection from k=v arguments and calls the parts.
 * <pre>VERB CLASS k=v... [-- TEXT]</pre>
 */
public final class Main {

    static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    private static final int TREE_DEPTH = 3;
    private static final int TREE_WIDTH = 25;

    /** CLASS, the k=v settings, and what follows "--". */
    record Args(String className, Map<String, String> settings, String tail) {
    }

    public static void main(String[] argv) throws Exception {
        if (argv.length < 2) {
            System.err.println("usage: connect|sql|ddl|edit|page|plan|editor|serve CLASS k=v... [-- QUERY | PATH [PROPERTY=VALUE | drop]]");
            System.exit(2);
        }
        Map<String, String> settings = new LinkedHashMap<>();
        int i = 2;
        for (; i < argv.length && !argv[i].equals("--"); i++) {
            int eq = argv[i].indexOf('=');
            settings.put(argv[i].substring(0, eq), argv[i].substring(eq + 1));
        }
        String tail = String.join(" ", Arrays.asList(argv).subList(Math.min(i + 1, argv.length), argv.length));
        Args args = new Args(argv[1], settings, tail);
        try {
            switch (argv[0]) {
                case "connect" -> connect(args);
                case "sql" -> sql(args);
                case "ddl" -> Ddl.run(args);
                case "edit" -> Edit.run(args);
                case "page" -> Page.page(args);
                case "plan" -> Plan.run(args);
                case "editor" -> SessionEditor.run(args);
                case "serve" -> Class.forName(args.className()).getMethod("main", String[].class)
                    .invoke(null, (Object) (args.tail().isEmpty() ? new String[0] : args.tail().split(" ")));
                default -> throw new IllegalArgumentException("Unknown verb " + argv[0]);
            }
        } catch (DBException e) {
            System.err.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The connection as the host's registry and connection dialog would make it. */
    static DataSourceDescriptor container(Args args) throws ReflectiveOperationException {
        return container(args, (DBPDataSourceProvider) create(args.className()));
    }

    /** The same, with the provider given (none for a page, which opens no data source). */
    static DataSourceDescriptor container(Args args, DBPDataSourceProvider provider) throws ReflectiveOperationException {
        Map<String, String> settings = args.settings();
        DriverDescriptor driver = new DriverDescriptor(settings.get("driver"), settings.get("sampleurl"));
        driver.setId(settings.get("driverid"));
        if (settings.containsKey("meta")) {
            driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, create(settings.get("meta")));
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(settings.get("host"));
        configuration.setHostPort(settings.get("port"));
        configuration.setServerName(settings.get("server"));
        configuration.setDatabaseName(settings.get("database"));
        configuration.setUrl(settings.get("url"));
        configuration.setUserName(settings.get("user"));
        configuration.setUserPassword(settings.get("password"));
        configuration.setAuthModelId(settings.get("auth"));
        if (settings.containsKey("handler")) {
            configuration.getHandlers().add(new DBWHandlerConfiguration(settings.get("handler"), true));
        }
        settings.forEach((key, value) -> {
            if (key.startsWith("provider.")) {
                configuration.setProviderProperty(key.substring("provider.".length()), value);
            } else if (key.startsWith("prop.")) {
                configuration.setProperty(key.substring("prop.".length()), value);
            } else if (key.startsWith("handler.")) {
                configuration.getHandlers().getFirst().setProperty(key.substring("handler.".length()), value);
            }
        });
        return new DataSourceDescriptor(settings.getOrDefault("name", "connection"), provider, driver, configuration);
    }

    private static void connect(Args args) throws Exception {
        DataSourceDescriptor container = container(args);
        DBPDataSource dataSource = container.connect(MONITOR);
        SQLDialect dialect = dataSource.getSQLDialect();
        System.out.println("provider " + args.className() + ", features " + container.getDataSourceProvider().getFeatures());
        if (dialect != null) {
            System.out.println("dialect " + dialect.getDialectName() + " (" + dialect.getClass().getName() + "), functions "
                + dialect.getFunctions().size());
        }
        printTree(dataSource, "", TREE_DEPTH);
        container.disconnect();
    }

    private static void sql(Args args) throws Exception {
        DataSourceDescriptor container = container(args);
        DBPDataSource dataSource = container.connect(MONITOR);
        try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(MONITOR, (DBSObject) dataSource, "Query");
             JDBCStatement statement = session.createStatement()) {
            if (statement.execute(args.tail())) {
                printRows(statement.getResultSet());
            } else {
                System.out.println(statement.getUpdateCount() + " row(s) changed");
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    static void printRows(ResultSet rows) throws SQLException {
        ResultSetMetaData meta = rows.getMetaData();
        StringJoiner header = new StringJoiner(" | ");
        for (int column = 1; column <= meta.getColumnCount(); column++) {
            header.add(meta.getColumnLabel(column));
        }
        System.out.println(header);
        int count = 0;
        while (rows.next()) {
            StringJoiner row = new StringJoiner(" | ");
            for (int column = 1; column <= meta.getColumnCount(); column++) {
                row.add(String.valueOf(rows.getObject(column)));
            }
            System.out.println(row);
            count++;
        }
        System.out.println("(" + count + " row(s))");
    }

    /** Prints an object with its @Property values, then its @Association children. */
    static void printTree(Object object, String indent, int depth) throws Exception {
        String name = object instanceof DBPNamedObject named ? named.getName() : object.getClass().getSimpleName();
        System.out.println(indent + name + " (" + object.getClass().getSimpleName() + ")" + properties(object));
        if (depth == 0) {
            return;
        }
        for (Method getter : annotated(object, Association.class)) {
            Object children = call(getter, object);
            System.out.println(indent + "  " + propertyName(getter) + ":");
            List<?> list = children instanceof Collection<?> collection ? List.copyOf(collection) :
                children == null ? List.of() : List.of(children);
            for (Object child : list.subList(0, Math.min(TREE_WIDTH, list.size()))) {
                printTree(child, indent + "    ", depth - 1);
            }
            if (list.size() > TREE_WIDTH) {
                System.out.println(indent + "    ... " + (list.size() - TREE_WIDTH) + " more");
            }
        }
    }

    /** The object's @Property values, as " [name=value, ...]". */
    static String properties(Object object) throws Exception {
        StringJoiner properties = new StringJoiner(", ", " [", "]").setEmptyValue("");
        for (Method getter : annotated(object, Property.class)) {
            if (getter.getParameterCount() == 0 && !getter.getName().equals("getName")) {
                properties.add(propertyName(getter) + "=" + getter.invoke(object));
            }
        }
        return properties.toString();
    }

    /** The object reached from the root by a path of names, each a child in one of the @Association getters. */
    static Object find(Object root, String path) throws Exception {
        Object object = root;
        for (String name : path.split("/")) {
            Object parent = object;
            object = null;
            for (Method getter : annotated(parent, Association.class)) {
                Object children = call(getter, parent);
                for (Object child : children instanceof Collection<?> collection ? collection : List.of()) {
                    if (object == null && child instanceof DBPNamedObject named && name.equals(named.getName())) {
                        object = child;
                    }
                }
            }
            if (object == null) {
                throw new DBException("No " + name + " in " + path);
            }
        }
        return object;
    }

    private static List<Method> annotated(Object object, Class<? extends java.lang.annotation.Annotation> annotation) {
        return Arrays.stream(object.getClass().getMethods())
            .filter(method -> method.isAnnotationPresent(annotation))
            .filter(method -> method.getParameterCount() == 0
                || method.getParameterCount() == 1 && method.getParameterTypes()[0] == DBRProgressMonitor.class)
            .sorted(Comparator.comparingInt((Method method) -> method.isAnnotationPresent(Property.class)
                ? method.getAnnotation(Property.class).order() : 0).thenComparing(Method::getName))
            .toList();
    }

    private static Object call(Method getter, Object object) throws Exception {
        try {
            return getter.getParameterCount() == 0 ? getter.invoke(object) : getter.invoke(object, MONITOR);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    private static String propertyName(Method getter) {
        String name = getter.getName().replaceFirst("^(get|is)", "");
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
