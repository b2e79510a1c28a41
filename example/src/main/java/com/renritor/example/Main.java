/*
 * Stands in for the host at startup: it splits argv into a verb, a class and k=v settings,
 * registers adapter factories, and sends the Args to the handler for that verb. A DBException that
 * escapes a verb is printed with the messages of its causes, and the process exits with 1.
 * container builds the connection the verbs use. find resolves a path of names by reflecting over
 * @Association getters, and printTree and properties walk the same getters to print an object.
 * Both rely on annotated, isAnnotated and call, and every getter that takes an argument receives
 * MONITOR.
 */
package com.renritor.example;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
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
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.renritor.model.cds.CDSProvider;
import com.renritor.model.cds.config.CDSDataSourceExtension;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCConnectionImpl;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCWrapper;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCColumnMetaData;
import org.jkiss.dbeaver.ui.data.managers.BaseValueManager;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWNetworkHandler;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.ProjectMetadata;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/**
 * Does the host's part: creates by class name what the host takes from its registry, builds a
 * connection from k=v arguments and calls the parts.
 * <pre>VERB CLASS k=v... [-- TEXT]</pre>
 */
public final class Main {

    /**
     * One silent monitor is shared by every call that needs one, including getters that take a
     * monitor argument.
     */
    static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * The number of levels below the root that connect prints.
     */
    private static final int TREE_DEPTH = 3;
    /**
     * At most this many children are printed from each list; the rest are counted in a "... N
     * more" line.
     */
    private static final int TREE_WIDTH = 25;
    /** The registry's part: adapter factories with the type they adapt, and the ids of handlers and auth models. */
    private static final String[][] ADAPTERS = {
        {"com.renritor.db.mariadb.krb5.MariaDBDataSourceAdapter", "org.jkiss.dbeaver.ext.mysql.model.MySQLDataSource"},
        {"com.renritor.db.postgresql.krb5.PostgreDataSourceAdapter", "org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource"},
        {"com.renritor.db.ldap.ui.LdapReferenceAdapterFactory", "com.renritor.db.ldap.model.LdapDirectoryAttribute$ArrayValue"},
        {"com.renritor.db.ldap.ui.LdapReferenceAdapterFactory", "com.renritor.db.ldap.model.LdapDirectoryReference"}};
    /**
     * The registry ids are looked up both ways in container: an id given as auth= is turned into
     * its class, and a class given as auth= or handler= gets its id.
     */
    private static final Map<String, String> IDS = Map.of(
        "com.renritor.db.mariadb.krb5.MariaDBKrb5HandlerImpl", "mariadb_kerberos",
        "com.renritor.db.postgresql.krb5.PostgreKrb5HandlerImpl", "postgres_kerberos",
        "com.renritor.db.googlesheets.auth.GoogleSheetsOAuthModel", "googlesheets_oauth",
        "com.renritor.db.googlesheets.auth.GoogleSheetsTokenAuthModel", "googlesheets_token",
        "com.renritor.db.oracle.net.auth.krb5.OracleAuthModelWindowsKerberos", "oracle_krb5_windows",
        "com.renritor.db.mongodb.auth.MGAuthModelOidc", "mongodb_oidc");

    /** CLASS, the k=v settings, and what follows "--". */
    record Args(String className, Map<String, String> settings, String tail) {
    }

    public static void main(String[] argv) throws Exception {
        // Both a verb and CLASS are required.
        if (argv.length < 2) {
            System.err.println("usage: connect|sql|ddl|edit|page|plan|read|handler|serve|editor|script|value|export CLASS k=v... [-- QUERY | PATH [PROPERTY=VALUE | create | drop] | ARGS]");
            System.exit(2);
        }
        Map<String, String> settings = new LinkedHashMap<>();
        // Settings start at argv[2] and stop at "--". For example "sql P host=h port=1 -- select
        // 1" gives {host=h, port=1} and the tail "select 1".
        int i = 2;
        for (; i < argv.length && !argv[i].equals("--"); i++) {
            // A value runs from the first '=', so "prop.a=b=c" gives the key prop.a and the value
            // b=c.
            int eq = argv[i].indexOf('=');
            settings.put(argv[i].substring(0, eq), argv[i].substring(eq + 1));
        }
        // When there is no "--", i equals argv.length and the tail is empty; the words after it
        // are joined again with single spaces.
        String tail = String.join(" ", Arrays.asList(argv).subList(Math.min(i + 1, argv.length), argv.length));
        Args args = new Args(argv[1], settings, tail);
        // Adapters are registered before any verb runs. Each factory is made through its
        // no-argument constructor, and the type it adapts has to load.
        for (String[] adapter : ADAPTERS) {
            AdapterManager.getDefault().registerAdapters((IAdapterFactory) create(adapter[0]), Class.forName(adapter[1]));
        }
        try {
            switch (argv[0]) {
                case "connect" -> connect(args);
                case "sql" -> sql(args);
                case "ddl" -> Ddl.run(args);
                case "edit" -> Edit.run(args);
                case "page" -> Page.page(args);
                case "read" -> Read.run(args);
                case "plan" -> Plan.run(args);
                case "export" -> export(args);
                case "handler" -> Handler.run(args);
                // CLASS must have a static main. An empty tail is passed as an empty array,
                // because "".split(" ") would give one empty argument.
                case "serve" -> Class.forName(args.className()).getMethod("main", String[].class)
                    .invoke(null, (Object) (args.tail().isEmpty() ? new String[0] : args.tail().split(" ")));
                case "editor" -> Editor.run(args);
                case "script" -> Script.run(args);
                case "value" -> Value.run(args);
                default -> throw new IllegalArgumentException("Unknown verb " + argv[0]);
            }
        } catch (DBException e) {
            // String.valueOf turns a null message into "null".
            StringBuilder message = new StringBuilder(String.valueOf(e.getMessage()));
            // Each cause's message is added only if the text does not already contain it, which
            // gives "Error: A: B" without repeats. Only DBException is caught here, so other
            // exceptions leave main.
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                if (cause.getMessage() != null && !message.toString().contains(cause.getMessage())) {
                    message.append(": ").append(cause.getMessage());
                }
            }
            System.err.println("Error: " + message);
            System.exit(1);
        }
    }

    /**
     * Tells a class name from an id: it is true only if the name loads, and null gives false
     * without trying.
     */
    private static boolean isClass(String name) {
        try {
            return name != null && Class.forName(name) != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static Object create(String className) throws ReflectiveOperationException {
        // Uses the no-argument constructor and throws a ReflectiveOperationException if the class
        // or that constructor is missing.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The connection as the host's registry and connection dialog would make it. */
    static DataSourceDescriptor container(Args args) throws ReflectiveOperationException {
        // CLASS has to name a DBPDataSourceProvider.
        return container(args, (DBPDataSourceProvider) create(args.className()));
    }

    /** The same, with the provider given (none for a page, which opens no data source). */
    static DataSourceDescriptor container(Args args, DBPDataSourceProvider provider) throws ReflectiveOperationException {
        Map<String, String> settings = args.settings();
        // Any key that is missing gives null to the driver and to the configuration setters below.
        DriverDescriptor driver = new DriverDescriptor(settings.get("driver"), settings.get("sampleurl"));
        driver.setId(settings.get("driverid"));
        // meta= names a class that is instantiated and set as the driver's generic meta model
        // parameter.
        if (settings.containsKey("meta")) {
            driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, create(settings.get("meta")));
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName(settings.get("host"));
        configuration.setHostPort(settings.get("port"));
        configuration.setServerName(settings.get("server"));
        configuration.setDatabaseName(settings.get("database"));
        configuration.setUrl(settings.get("url"));
        // The configuration is typed URL only when url= is given; otherwise its type is left as it
        // was.
        if (settings.containsKey("url")) {
            configuration.setConfigurationType(DBPDriverConfigurationType.URL);
        }
        configuration.setUserName(settings.get("user"));
        configuration.setUserPassword(settings.get("password"));
        // auth= and handler= take an id, or a class that the registry names an id for (an auth id: its class is made).
        String auth = settings.get("auth");
        // The raw auth= value is kept as the id even when no model class is set below.
        configuration.setAuthModelId(auth);
        // An id listed in IDS is replaced by its class. For example, auth=mongodb_oidc becomes
        // MGAuthModelOidc, which loads, so the model is set with the id "mongodb_oidc". A class
        // that is not listed uses its own name as the id.
        auth = IDS.keySet().stream().filter(name -> IDS.get(name).equals(settings.get("auth"))).findFirst().orElse(auth);
        if (isClass(auth)) {
            configuration.setAuthModel(IDS.getOrDefault(auth, auth), (DBAAuthModel<?>) create(auth));
        }
        String handler = settings.get("handler");
        if (handler != null) {
            // A handler class is instantiated and given its IDS id or its class name; anything
            // else is passed on as an id only.
            configuration.getHandlers().add(isClass(handler)
                ? new DBWHandlerConfiguration(IDS.getOrDefault(handler, handler), (DBWNetworkHandler) create(handler))
                : new DBWHandlerConfiguration(handler, true));
        }
        // Prefixed keys are routed by prefix, so prop.ssl=true sets the property ssl. handler.*
        // keys go to the first handler and need handler=, because without it the list is empty and
        // getFirst throws.
        settings.forEach((key, value) -> {
            if (key.startsWith("provider.")) {
                configuration.setProviderProperty(key.substring("provider.".length()), value);
            } else if (key.startsWith("prop.")) {
                configuration.setProperty(key.substring("prop.".length()), value);
            } else if (key.startsWith("handler.")) {
                configuration.getHandlers().getFirst().setProperty(key.substring("handler.".length()), value);
            } else if (key.startsWith("auth.")) {
                configuration.setAuthProperty(key.substring("auth.".length()), value);
            }
        });
        // The name defaults to "connection". readonly= is true only for "true" in any case, and an
        // absent key gives false.
        DataSourceDescriptor container = new DataSourceDescriptor(settings.getOrDefault("name", "connection"), provider, driver, configuration);
        container.setConnectionReadOnly(Boolean.parseBoolean(settings.get("readonly")));
        // The project: this connection, and those given as connection.NAME.KEY=VALUE (generic JDBC ones).
        ProjectMetadata project = new ProjectMetadata("example");
        // The main connection joins the project's registry before the others.
        project.getDataSourceRegistry().addDataSource(container);
        Map<String, Map<String, String>> others = new LinkedHashMap<>();
        settings.forEach((key, value) -> {
            // The limit of three keeps dotted keys whole. For example "connection.hr.prop.x=1"
            // gives parts [connection, hr, prop.x], so hr gets {name=hr, prop.x=1}. A two-part key
            // such as connection.hr is ignored.
            String[] parts = key.split("\\.", 3);
            if (parts[0].equals("connection") && parts.length == 3) {
                others.computeIfAbsent(parts[1], name -> new LinkedHashMap<>(Map.of("name", name))).put(parts[2], value);
            }
        });
        for (Map<String, String> other : others.values()) {
            // Each extra connection is built by this same method from its own map, always with the
            // generic provider and no CLASS.
            project.getDataSourceRegistry().addDataSource(container(new Args(null, other, ""), new GenericDataSourceProvider<>()));
        }
        return container;
    }

    private static void connect(Args args) throws Exception {
        // Prints the provider, the dialect and the server, then a tree of TREE_DEPTH levels from
        // the data source, or from the object at the tail path when one is given.
        DataSourceDescriptor container = container(args);
        DBPDataSource dataSource = container.connect(MONITOR);
        SQLDialect dialect = dataSource.getSQLDialect();
        System.out.println("provider " + args.className() + ", features " + container.getDataSourceProvider().getFeatures());
        if (dialect != null) {
            System.out.println("dialect " + dialect.getDialectName() + " (" + dialect.getClass().getName() + "), functions "
                + dialect.getFunctions().size());
        }
        // The server line is printed only when the data source reports its info and a product
        // name.
        if (dataSource.getInfo() != null && dataSource.getInfo().getDatabaseProductName() != null) {
            DBPDataSourceInfo info = dataSource.getInfo();
            System.out.println("server " + info.getDatabaseProductName() + ", version " + info.getDatabaseProductVersion()
                + ", driver " + info.getDriverName());
        }
        printTree(args.tail().isEmpty() ? dataSource : find(dataSource, args.tail()), "", TREE_DEPTH);
        container.disconnect();
    }

    /**
     * {@code export CLASS k=v... exporter=PROVIDER format=ID -- FOLDER}: connects, then has the federated
     * engine PROVIDER export the connection's federated configuration in format ID into FOLDER.
     */
    private static void export(Args args) throws Exception {
        DataSourceDescriptor container = container(args);
        // The connection has to be open before the exporter reads its federated configuration.
        container.connect(MONITOR);
        try {
            CDSProvider exporter = (CDSProvider) create(args.settings().get("exporter"));
            // The format is chosen by exact id among the ones the exporter supports; an unknown id
            // stops the run with a DBException.
            CDSProvider.ExportFormat format = Arrays.stream(exporter.getSupportedExportFormats())
                .filter(each -> each.id().equals(args.settings().get("format"))).findFirst()
                .orElseThrow(() -> new DBException("No export format " + args.settings().get("format")));
            exporter.exportSchema(container.getProject(), CDSDataSourceExtension.getExtension(container), format, Path.of(args.tail()));
            // Lists every entry in FOLDER in sorted order, including any that were there before
            // the export.
            try (var files = Files.list(Path.of(args.tail()))) {
                files.sorted().forEach(file -> System.out.println("wrote " + file));
            }
        } finally {
            container.disconnect();
        }
    }

    private static void sql(Args args) throws Exception {
        DataSourceDescriptor container = container(args);
        DBPDataSource dataSource = container.connect(MONITOR);
        // A data source that is not JDBC is handled by Read.query, and nothing below applies to
        // it.
        if (!(dataSource instanceof JDBCDataSource)) {
            Read.query(args, dataSource);
            container.disconnect();
            return;
        }
        // Read.limit may rewrite the query, and the rewritten text is shown only when it differs
        // from the tail.
        String query = Read.limit(args, dataSource);
        if (!query.equals(args.tail())) {
            System.out.println("-- " + query);
        }
        // cancel=SECONDS: the host's cancel button, pressed while the query runs (in a user session of the execution context).
        try (JDBCSession session = args.settings().containsKey("cancel")
                 ? new JDBCConnectionImpl(new JDBCExecutionContext((JDBCDataSource) dataSource), MONITOR, DBCExecutionPurpose.USER, "Query")
                 : (JDBCSession) DBUtils.openMetaSession(MONITOR, (DBSObject) dataSource, "Query");
             JDBCStatement statement = session.createStatement()) {
            // After cancel= seconds, a delayed task on another thread cancels the statement while
            // this thread is blocked in execute. The value has to parse as a long.
            if (args.settings().containsKey("cancel")) {
                Thread running = Thread.currentThread();
                CompletableFuture.delayedExecutor(Long.parseLong(args.settings().get("cancel")), TimeUnit.SECONDS).execute(() -> {
                    System.out.println("-- cancel after " + args.settings().get("cancel") + " s");
                    try {
                        statement.cancelBlock(MONITOR, running);
                    } catch (DBException e) {
                        System.out.println("-- cancel failed: " + e.getMessage());
                    }
                });
            }
            // A result set is printed in one of three ways: through value handlers with values=,
            // in the workbench viewer with hints=, or as plain rows.
            if (statement.execute(query)) {
                if (args.settings().containsKey("values")) {
                    Object cell = printValues((DBDValueHandlerProvider) create(args.settings().get("values")), (JDBCDataSource) dataSource,
                        session, statement.getResultSet(), args.settings().get("cell"));
                    // manager= opens the first row's value of the cell= column; the value is null
                    // if no column has that label.
                    if (args.settings().containsKey("manager")) {
                        CellPanel.open((BaseValueManager) create(args.settings().get("manager")), cell);
                    }
                } else if (args.settings().containsKey("hints")) {
                    Workbench.results(args, dataSource, statement.getResultSet());
                } else {
                    printRows(statement.getResultSet());
                }
            } else {
                System.out.println(statement.getUpdateCount() + " row(s) changed");
            }
        } catch (SQLException e) {
            // Wrapped so that main prints it as an "Error:" line.
            throw new DBException(e.getMessage(), e);
        } finally {
            container.disconnect();
        }
    }

    static void printRows(ResultSet rows) throws SQLException {
        // Columns are numbered from 1 and headed by their labels. Values go through
        // String.valueOf, so SQL NULL prints as "null", and a count line ends the output.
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

    /**
     * The rows as the host's data viewer shows them: through the data source's JDBC factory (the columns' metadata) and
     * the value handler that the provider (the registry's, for the data source) gives each column; header "label (kind)".
     * Gives the first row's value of the column labelled cellColumn.
     */
    static Object printValues(DBDValueHandlerProvider provider, JDBCDataSource dataSource, JDBCSession session, ResultSet rows,
                              String cellColumn) throws Exception {
        Object cell = null;
        // Columns are described through the data source's JDBC factory, so labels and data kinds
        // match what the host's viewer sees.
        List<JDBCColumnMetaData> columns = dataSource.getJdbcFactory().createResultSetMetaData(JDBCWrapper.wrap(JDBCResultSet.class, rows))
            .getAttributes();
        StringJoiner header = new StringJoiner(" | ");
        columns.forEach(column -> header.add(column.getLabel() + " (" + column.getDataKind() + ")"));
        System.out.println(header);
        int count = 0;
        while (rows.next()) {
            StringJoiner row = new StringJoiner(" | ");
            for (JDBCColumnMetaData column : columns) {
                // The handler is asked for on each row and column; when there is none, the raw
                // value is printed with String.valueOf.
                DBDValueHandler handler = provider.getValueHandler(dataSource, null, column);
                // getObject counts from 1, so adding 1 here means the ordinal position counts from
                // 0.
                Object value = rows.getObject(column.getOrdinalPosition() + 1);
                value = handler == null ? value : handler.getValueFromObject(session, column, value, false, false);
                row.add(handler == null ? String.valueOf(value) : handler.getValueDisplayString(column, value, DBDDisplayFormat.UI));
                // Only the first row (count 0) is captured, and the value kept is the one after
                // handler conversion.
                if (count == 0 && column.getLabel().equals(cellColumn)) {
                    cell = value;
                }
            }
            System.out.println(row);
            count++;
        }
        System.out.println("(" + count + " row(s))");
        return cell;
    }

    /** Prints an object with its @Property values, then its children and @Association children. */
    static void printTree(Object object, String indent, int depth) throws Exception {
        // A named object prints its name; anything else prints its simple class name.
        String name = object instanceof DBPNamedObject named ? named.getName() : object.getClass().getSimpleName();
        System.out.println(indent + name + " (" + object.getClass().getSimpleName() + ")" + properties(object));
        // Depth 0 prints only the object's own line, and each level passes depth - 1, so depth 2
        // prints the root, its children and their children.
        if (depth == 0) {
            return;
        }
        LinkedHashMap<String, Object> childLists = new LinkedHashMap<>();
        // Each list is keyed by its getter's property name, so getTables becomes "tables".
        for (Method getter : annotated(object, Association.class)) {
            childLists.put(propertyName(getter), call(getter, object));
        }
        // A container's children as well, unless one of its @Association getters prints them.
        if (object instanceof DBSObjectContainer container && container.getChildren(MONITOR) instanceof Collection<?> children
            && childLists.values().stream().noneMatch(shown -> shown instanceof Collection<?> list && list.containsAll(children))) {
            // putFirst puts "children" ahead of the association lists. It is skipped when any
            // association list holds all of them, for example when getTables returns the same
            // tables as getChildren.
            childLists.putFirst("children", children);
        }
        for (Map.Entry<String, Object> childList : childLists.entrySet()) {
            Object children = childList.getValue();
            System.out.println(indent + "  " + childList.getKey() + ":");
            // A single non-collection child is printed as a one-item list, and null gives an empty
            // list, so only the heading prints.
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
        // Returns "" when there is nothing to show, and otherwise " [a=1, b=2]". getName is
        // skipped because printTree already prints the name.
        StringJoiner properties = new StringJoiner(", ", " [", "]").setEmptyValue("");
        for (Method getter : annotated(object, Property.class)) {
            if (!getter.getName().equals("getName")) {
                properties.add(propertyName(getter) + "=" + call(getter, object));
            }
        }
        return properties.toString();
    }

    /** The object reached from the root by a path of names, each a child in one of the @Association getters. */
    static Object find(Object root, String path) throws Exception {
        Object object = root;
        // Names are matched one segment at a time. "/".split("/") is empty, so the path "/"
        // returns the root, as Edit relies on; for "HR/EMPLOYEES", HR is found first and EMPLOYEES
        // is then found inside it.
        for (String name : path.split("/")) {
            Object parent = object;
            object = null;
            for (Method getter : annotated(parent, Association.class)) {
                Object children = call(getter, parent);
                for (Object child : children instanceof Collection<?> collection ? collection : List.of()) {
                    // The null check keeps the first match across all getters, even if a later
                    // list holds the same name.
                    if (object == null && child instanceof DBPNamedObject named && name.equals(named.getName())) {
                        object = child;
                    }
                }
            }
            // An association match wins, and getChild is used only when no association list has
            // the name.
            if (object == null && parent instanceof DBSObjectContainer container) {
                // Else a child that the container finds by name and no association lists.
                object = container.getChild(MONITOR, name);
            }
            if (object == null) {
                throw new DBException("No " + name + " in " + path);
            }
        }
        return object;
    }

    private static List<Method> annotated(Object object, Class<? extends java.lang.annotation.Annotation> annotation) {
        // Public methods, inherited ones included, count if the annotation is on them or on a
        // method they override, and if they take nothing or a single monitor. They are sorted by
        // @Property order and then by name; the order is read from the method itself, and methods
        // without @Property get 0.
        return Arrays.stream(object.getClass().getMethods())
            .filter(method -> isAnnotated(method, annotation))
            .filter(method -> method.getParameterCount() == 0
                || method.getParameterCount() == 1 && method.getParameterTypes()[0] == DBRProgressMonitor.class)
            .sorted(Comparator.comparingInt((Method method) -> method.isAnnotationPresent(Property.class)
                ? method.getAnnotation(Property.class).order() : 0).thenComparing(Method::getName))
            .toList();
    }

    /** Whether the method, or one it overrides, has the annotation. */
    private static boolean isAnnotated(Method method, Class<? extends java.lang.annotation.Annotation> annotation) {
        // Walks from the declaring class up through its superclasses, matching the same name and
        // parameter types; interfaces are not searched.
        for (Class<?> type = method.getDeclaringClass(); type != null; type = type.getSuperclass()) {
            try {
                if (type.getDeclaredMethod(method.getName(), method.getParameterTypes()).isAnnotationPresent(annotation)) {
                    return true;
                }
            } catch (NoSuchMethodException e) {
                // not declared there
            }
        }
        return false;
    }

    private static Object call(Method getter, Object object) throws Exception {
        try {
            // A getter that takes an argument is given MONITOR.
            return getter.getParameterCount() == 0 ? getter.invoke(object) : getter.invoke(object, MONITOR);
        } catch (InvocationTargetException e) {
            // The getter's own exception, such as a DBException, is unwrapped so that main can
            // report it. A cause that is not an Exception leaves the wrapper to be thrown.
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    private static String propertyName(Method getter) {
        // Removes a leading "get" or "is" and lowercases the next letter, so getTables gives
        // "tables" and isView gives "view".
        String name = getter.getName().replaceFirst("^(get|is)", "");
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}
