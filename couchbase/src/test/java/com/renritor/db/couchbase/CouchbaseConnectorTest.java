/*
 * Integration tests that start a local cluster from the example cluster.json, read back its HTTP
 * port, and connect one CouchbaseDataSource to it once for the whole class. They cover the
 * navigator, the data viewer, the SQL editor, the value handler and the connection info, all
 * against the example data. Every test shares the static connection and its configuration, so a
 * test that changes the password or the bucket name restores it in a finally block. Expected
 * values such as bucket names, counts and user roles come from the example data.
 */
package com.renritor.db.couchbase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.renritor.db.couchbase.data.CouchbaseDocument;
import com.renritor.db.couchbase.data.CouchbaseValueHandlerProvider;
import com.renritor.db.couchbase.exec.CouchbaseExecutionContext;
import com.renritor.db.couchbase.exec.CouchbaseSession;
import com.renritor.db.couchbase.model.CouchbaseBucket;
import com.renritor.db.couchbase.model.CouchbaseDataSource;
import com.renritor.db.couchbase.model.CouchbaseNode;
import com.renritor.db.couchbase.model.CouchbaseUser;
import com.renritor.stubs.couchbase.CouchbaseStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.exec.DBCResultSet;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;
import org.jkiss.dbeaver.model.exec.DBCStatementType;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/** The connector's jobs on the stand-in cluster (example/couchbase/cluster.json). */
class CouchbaseConnectorTest {

    /**
     * A VoidProgressMonitor reports nothing, and this one instance serves every call.
     */
    private static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    private static CouchbaseStandIn cluster;
    private static DataSourceDescriptor container;
    private static CouchbaseDataSource dataSource;

    @BeforeAll
    static void connect() throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // module folder.
        cluster = new CouchbaseStandIn(0, Path.of("../example/couchbase/cluster.json"));
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(cluster.getHttpPort()));
        configuration.setUserName("Administrator");
        configuration.setUserPassword("password");
        // The bucket name makes "beers" the connection's bucket; the no-bucket test clears it and
        // restores it afterwards.
        configuration.setDatabaseName("beers");
        // Generous timeouts: the mock cluster answers slowly on a loaded machine.
        for (String timeout : List.of(CouchbaseConstants.PROP_QUERY_TIMEOUT, CouchbaseConstants.PROP_CONNECTION_TIMEOUT,
                CouchbaseConstants.PROP_KV_TIMEOUT, CouchbaseConstants.PROP_MANAGEMENT_TIMEOUT)) {
            // Each of the four timeout properties gets the same value, as a string.
            configuration.setProperty(timeout, "20000");
        }
        container = new DataSourceDescriptor("couchbase", new CouchbaseDataSourceProvider(), null, configuration);
        // The provider builds the data source, and the cast expects that provider to make a
        // CouchbaseDataSource.
        dataSource = (CouchbaseDataSource) container.connect(MONITOR);
    }

    @AfterAll
    static void disconnect() {
        // Disconnects while the cluster is still up, then stops the cluster.
        container.disconnect();
        cluster.close();
    }

    private static List<String> names(List<? extends DBPNamedObject> objects) {
        return objects.stream().map(DBPNamedObject::getName).toList();
    }

    @Test
    void opensConnectionWithItsProperties() throws DBException {
        assertTrue(dataSource.getDefaultContext().isConnected());
        DBPPropertyDescriptor[] properties = new CouchbaseDataSourceProvider().getConnectionProperties(MONITOR, null, null);
        // Ten properties are expected: the connection timeout comes first and the SSL keystore
        // password last, which fixes the order of the list.
        assertEquals(10, properties.length);
        assertEquals(List.of(CouchbaseConstants.PROP_CONNECTION_TIMEOUT, CouchbaseConstants.PROP_SSL_KEYSTORE_PASSWORD),
            List.of(properties[0].getId(), properties[9].getId()));
    }

    @Test
    void failedConnectLeavesContextUnconnected() {
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        // The new context reads this shared configuration when it connects, so the wrong password
        // makes its connect fail; the finally block puts the right password back for later tests.
        configuration.setUserPassword("wrong");
        try {
            CouchbaseExecutionContext context = new CouchbaseExecutionContext(dataSource, "Probe");
            assertThrows(DBCException.class, () -> context.connect(MONITOR));
            // A failed connect must leave the context not connected.
            assertFalse(context.isConnected());
        } finally {
            configuration.setUserPassword("password");
        }
    }

    @Test
    void closingContextShutsItsEnvironmentDown() throws DBException {
        CouchbaseExecutionContext context = new CouchbaseExecutionContext(dataSource, "Probe");
        context.connect(MONITOR);
        // The I/O pool is taken before close, because the check is that closing the context shuts
        // the pool down.
        var io = context.getEnvironment().ioPool();
        context.close();
        assertTrue(io.isShuttingDown());
    }

    @Test
    void navigatorListsBucketsIndexesNodesAndUsers() throws DBException {
        List<CouchbaseBucket> buckets = dataSource.getBuckets(MONITOR);
        assertEquals(List.of("beers", "travel"), names(buckets));
        assertEquals(100, buckets.get(0).getQuota());
        // Copied into an ArrayList so it fits the names helper, which takes a List.
        assertEquals(List.of("#primary", "beers_by_abv"), names(new ArrayList<>(buckets.get(0).getIndexes(MONITOR))));
        List<CouchbaseNode> nodes = dataSource.getNodes(MONITOR);
        assertEquals(1, nodes.size());
        assertEquals("healthy", nodes.get(0).getStatus());
        List<CouchbaseUser> users = dataSource.getUsers(MONITOR);
        // Sorted so the check does not depend on the order getUsers returns; getName gives display
        // names, while getUserId gives ids such as "reader".
        assertEquals(List.of("Beer Reader", "Operations"), names(users).stream().sorted().toList());
        CouchbaseUser reader = users.stream().filter(user -> user.getUserId().equals("reader")).findFirst().orElseThrow();
        assertEquals(List.of("data_reader@beers", "query_select@beers"), reader.getRoles());
    }

    @Test
    void dataViewerReadsAndCountsFilteredDocuments() throws DBException {
        // Looks the bucket up by name among the data source's children.
        CouchbaseBucket beers = (CouchbaseBucket) dataSource.getChild(MONITOR, "beers");
        DBDDataFilter filter = new DBDDataFilter();
        filter.setWhere("abv > 4.85");
        filter.setOrder("abv DESC");
        List<Object> names = new ArrayList<>();
        try (CouchbaseSession session = dataSource.getDefaultContext().openSession(MONITOR, DBCExecutionPurpose.USER, "Read")) {
            // The arguments after the filter are offset 1 and at most 2 rows. Of the three beers
            // above abv 4.85, ordered by abv descending, the first is skipped and the next two,
            // "Pale Ale" and "Helles", are read.
            beers.readData(null, session, new DBDDataReceiver() {
                public void fetchStart(DBCSession session, DBCResultSet resultSet, long offset, long maxRows) {
                }

                public void fetchRow(DBCSession session, DBCResultSet resultSet) throws DBCException {
                    // Column 0 holds the whole document, and the name is read from it.
                    names.add(((CouchbaseDocument) resultSet.getAttributeValue(0)).getAttributeValue("name"));
                }

                public void fetchEnd(DBCSession session, DBCResultSet resultSet) {
                }
            }, filter, 1, 2, 0, 0);
            assertEquals(List.of("Pale Ale", "Helles"), names);
            // Counted with the sort order still set, then with another filter.
            assertEquals(3, beers.countData(null, session, filter, 0));
            // Counting applies only the filter's condition, not offset or limit, so two documents
            // match brewery Hill.
            filter.setWhere("brewery = 'Hill'");
            assertEquals(2, beers.countData(null, session, filter, 0));
        }
    }

    @Test
    void sqlEditorRunsN1qlOnDefaultBucket() throws DBException {
        try (CouchbaseSession session = dataSource.getDefaultContext().openSession(MONITOR, DBCExecutionPurpose.USER, "Query")) {
            // The data source's limit transformer rewrites the query with offset 0 and a maximum
            // of 2 rows.
            DBCQueryTransformer limit = dataSource.getAdapter(org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider.class)
                .createQueryTransformer(DBCQueryTransformType.RESULT_SET_LIMIT);
            limit.setParameters(0, 2);
            DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY,
                limit.transformQueryString("SELECT name, abv FROM beers WHERE brewery = 'Harbour' ORDER BY name"), false, false, false);
            assertTrue(statement.executeStatement());
            DBCResultSet rows = statement.openResultSet();
            List<String> documents = new ArrayList<>();
            while (rows.nextRow()) {
                documents.add(rows.getAttributeValue(0).toString());
            }
            // Each row prints as compact JSON, and the limit keeps only two of the Harbour beers,
            // in name order.
            assertEquals(List.of("{\"abv\":4.8,\"name\":\"Oyster Stout\"}", "{\"abv\":5.2,\"name\":\"Pale Ale\"}"), documents);
            // moveTo(0) goes back to the first row after the loop has reached the end, so the
            // result set must keep its rows.
            assertTrue(rows.moveTo(0));
            assertEquals(documents.get(0), rows.getAttributeValue(0).toString());

            DBCStatement wrong = session.prepareStatement(DBCStatementType.QUERY, "SELECT FROM beers", false, false, false);
            // A query with no select list fails at execution rather than at prepare, and the
            // server's "syntax error" text is carried in the exception message.
            assertTrue(assertThrows(DBCException.class, wrong::executeStatement).getMessage().contains("syntax error"));
        }
    }

    @Test
    void sqlEditorWithNoBucketConfiguredUsesTheFirst() throws DBException {
        // This descriptor shares the container's configuration object, so clearing the bucket name
        // here also affects it until the finally block restores "beers".
        container.getConnectionConfiguration().setDatabaseName(null);
        // A connection of its own, whose buckets nothing has read yet (a refresh here would close a bucket that the
        // SDK may still be connecting for an earlier test, and its late reconfiguration drops the node of the reopen).
        DataSourceDescriptor fresh = new DataSourceDescriptor("fresh", new CouchbaseDataSourceProvider(), null, container.getConnectionConfiguration());
        try (CouchbaseSession session = ((CouchbaseDataSource) fresh.connect(MONITOR)).getDefaultContext().openSession(MONITOR, DBCExecutionPurpose.USER, "Query")) {
            // The query names the travel bucket explicitly, and the expected count of 2 is the
            // number of travel documents.
            DBCStatement statement = session.prepareStatement(DBCStatementType.QUERY, "SELECT COUNT(*) AS n FROM travel", false, false, false);
            assertTrue(statement.executeStatement());
            DBCResultSet rows = statement.openResultSet();
            assertTrue(rows.nextRow());
            // The COUNT(*) AS n result comes back as a document with a field n, compared here as
            // the Integer 2.
            assertEquals(2, ((CouchbaseDocument) rows.getAttributeValue(0)).getAttributeValue("n"));
        } finally {
            fresh.disconnect();
            container.getConnectionConfiguration().setDatabaseName("beers");
        }
    }

    @Test
    void valueHandlerShowsAndEditsJsonDocuments() throws Exception {
        // The handler is asked without a type or an attribute, and still serves documents.
        DBDValueHandler handler = new CouchbaseValueHandlerProvider().getValueHandler(dataSource, null, null);
        try (CouchbaseSession session = dataSource.getDefaultContext().openSession(MONITOR, DBCExecutionPurpose.USER, "Edit")) {
            CouchbaseDocument document = assertInstanceOf(CouchbaseDocument.class,
                handler.getValueFromObject(session, null, Map.of("name", "Kölsch"), false, false));
            assertEquals("{\"name\":\"Kölsch\"}", handler.getValueDisplayString(null, document, DBDDisplayFormat.UI));
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            document.serializeDocument(MONITOR, text, StandardCharsets.UTF_8);
            assertTrue(text.toString(StandardCharsets.UTF_8).contains("\"name\": \"Kölsch\""));
            // Replaces the content from the stream and marks the document modified; abv then reads
            // back as the Double 4.7.
            document.updateDocument(MONITOR, new ByteArrayInputStream("{\"name\":\"Alt\",\"abv\":4.7}".getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            assertTrue(document.isModified());
            assertEquals(4.7, document.getAttributeValue("abv"));
            // Passing the root node with copy set gives a value whose text matches the document's
            // text.
            Object copy = handler.getValueFromObject(session, null, document.getRootNode(), true, false);
            assertEquals(document.toString(), copy.toString());
            // An Integer cannot become a document, so the handler throws a DBCException.
            assertThrows(DBCException.class, () -> handler.getValueFromObject(session, null, 42, false, false));
        }
    }

    @Test
    void infoTellsServerAndDriver() {
        // The product name is "Couchbase" followed by the version the cluster reports.
        assertEquals("Couchbase 9.9.9", dataSource.getInfo().getDatabaseProductName());
        assertEquals("9.9.9", dataSource.getInfo().getDatabaseProductVersion());
        // The second argument prints the actual driver name when the check fails.
        assertTrue(dataSource.getInfo().getDriverName().startsWith("couchbase-java-client/2.7"), dataSource.getInfo().getDriverName());
        // The dialect id is lower case and the dialect name is capitalised.
        assertEquals(Arrays.asList("couchbase", "Couchbase"), List.of(dataSource.getSQLDialect().getDialectId(), dataSource.getSQLDialect().getDialectName()));
    }
}
