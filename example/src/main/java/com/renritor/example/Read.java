/*
 * Connects to the container, resolves the path given after "--" to a data container, prints its
 * row count under an optional where/order filter, and then streams the rows, printing the first
 * column of each. The query method instead runs the text after "--" as a query, optionally capped
 * through the data source's result-set-limit transformer, and prints each row and the total count.
 * Both open their sessions on the data source's default execution context. A value prints either
 * raw or as the display string of the handler chosen by a values=PROVIDER class.
 */
package com.renritor.example;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.exec.DBCAttributeMetaData;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * The host's data viewer and SQL editor on a data source that is no JDBC database:
 * {@code read CLASS k=v... [where=COND] [order=ORDER] [offset=N] [limit=N] -- PATH} counts and reads
 * the rows of the object reached by the path; {@code sql} runs a query in the default context. With values=PROVIDER,
 * through the provider's value handler.
 */
final class Read {

    private Read() {
    }

    private static DBCSession openSession(DBPDataSource dataSource, String title) {
        // The data source must be a DBSInstance and its default context an
        // AbstractExecutionContext, or these casts throw ClassCastException.
        AbstractExecutionContext<?> context = (AbstractExecutionContext<?>) ((DBSInstance) dataSource).getDefaultContext(Main.MONITOR, false);
        return context.openSession(Main.MONITOR, DBCExecutionPurpose.USER, title);
    }

    static void run(Main.Args args) throws Exception {
        Map<String, String> settings = args.settings();
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        // The session is closed when the try ends, before the finally block disconnects.
        try (DBCSession session = openSession(dataSource, "Read data")) {
            // A path that resolves to anything other than a data container, including nothing,
            // ends with a DBException naming the path.
            if (!(Main.find(dataSource, args.tail()) instanceof DBSDataContainer data)) {
                throw new DBException(args.tail() + " holds no data");
            }
            // The provider is built before counting, so a bad provider class fails before any data
            // is read.
            DBDValueHandlerProvider values = values(args);
            DBDDataFilter filter = new DBDDataFilter();
            // A missing where or order setting is passed as null.
            filter.setWhere(settings.get("where"));
            filter.setOrder(settings.get("order"));
            System.out.println("count " + data.countData(null, session, filter, 0));
            // Only fetchRow does any work; each row prints as soon as it is fetched.
            data.readData(null, session, new DBDDataReceiver() {
                @Override
                public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
                }

                @Override
                public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                    System.out.println(value(values, session, resultSet));
                }

                @Override
                public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
                }
            }, filter, Long.parseLong(settings.getOrDefault("offset", "0")), Long.parseLong(settings.getOrDefault("limit", "0")), 0, 0);
        } finally {
            container.disconnect();
        }
    }

    private static DBDValueHandlerProvider values(Main.Args args) throws ReflectiveOperationException {
        // Null when no values setting is given, which makes value() return the raw first column.
        return args.settings().containsKey("values") ? (DBDValueHandlerProvider) Main.create(args.settings().get("values")) : null;
    }

    /**
     * The row's value; with values=PROVIDER (the value handler provider the registry binds to the data source), read as the
     * host's data viewer reads it: fetched and shown by the provider's handler for the column.
     */
    private static Object value(DBDValueHandlerProvider values, DBCSession session, DBCResultSet rows) throws DBCException {
        if (values == null) {
            // Only the first column (index 0) of each row is printed.
            return rows.getAttributeValue(0);
        }
        DBCAttributeMetaData column = rows.getMeta().getAttributes().getFirst();
        // The handler is picked for the first column's metadata, fetches that column's value at
        // index 0, and formats it in the UI display format.
        DBDValueHandler handler = values.getValueHandler(session.getDataSource(), null, column);
        return handler.getValueDisplayString(column, handler.fetchValueObject(session, rows, column, 0), DBDDisplayFormat.UI);
    }

    /** The query; with maxrows=N, limited by the data source's query transformer. */
    static String limit(Main.Args args, DBPDataSource dataSource) {
        String query = args.tail();
        // The query is rewritten only when maxrows is set, the data source is adaptable, and it
        // offers a transform provider; otherwise the text is returned unchanged.
        if (args.settings().containsKey("maxrows") && dataSource instanceof IAdaptable adaptable
            && adaptable.getAdapter(DBCQueryTransformProvider.class) instanceof DBCQueryTransformProvider provider) {
            DBCQueryTransformer limit = provider.createQueryTransformer(DBCQueryTransformType.RESULT_SET_LIMIT);
            // With maxrows=10, the transformer gets the parameters 0 and 10; a non-numeric maxrows
            // throws NumberFormatException.
            limit.setParameters(0, Long.parseLong(args.settings().get("maxrows")));
            query = limit.transformQueryString(query);
        }
        return query;
    }

    /** Runs the query (limited as above) and prints each row. */
    static void query(Main.Args args, DBPDataSource dataSource) throws Exception {
        String query = limit(args, dataSource);
        // Echoes the final query text, after any limit rewrite, behind "-- ".
        System.out.println("-- " + query);
        try (DBCSession session = openSession(dataSource, "Query");
             DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, query, false, false, false)) {
            DBDValueHandlerProvider values = values(args);
            int count = 0;
            // When execution yields no result set, no rows are read and "(0 row(s))" is printed.
            if (statement.executeStatement()) {
                DBCResultSet rows = statement.openResultSet();
                while (rows.nextRow()) {
                    System.out.println(value(values, session, rows));
                    count++;
                }
            }
            System.out.println("(" + count + " row(s))");
        }
    }
}
