/*
 * Runs the D1 catalog jobs through the manager against a local CloudflareApiServer with databases
 * "main" and "logs". These jobs are listing, creating, deleting and changing read replication,
 * plus Time Travel restores. A configurator registered for CloudflareD1CatalogPro forwards each
 * prompt to the prompt field, and each test sets that field to script the answer. The returned
 * persist actions are completed by calling only afterExecute, so checks made after run() depend on
 * the actions doing their API work there.
 */
package com.renritor.db.cloudflare.d1.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import com.renritor.db.cloudflare.d1.model.CloudflareD1CatalogPro;
import com.renritor.db.cloudflare.d1.model.CloudflareD1MetaModelPro;
import com.renritor.db.cloudflare.d1.model.CloudflareD1TimeTravel;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter.ReplicationMode;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.cloudflare.CloudflareApiServer;

/** The D1 jobs through the connection, its meta model and the manager, against the stand-in Cloudflare API. */
class CloudflareD1CatalogManagerTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    private final CloudflareD1CatalogManager manager = new CloudflareD1CatalogManager();
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private CloudflareApiServer server;
    private DataSourceDescriptor container;
    private CloudflareD1DataSource dataSource;
    /**
     * The server-assigned ID of "logs". Scope lists and requireDatabaseId() are compared against
     * it.
     */
    private String logsId;
    /** What the prompt would answer: the catalog, filled in, or null for cancelled. */
    private DBEObjectConfigurator<CloudflareD1CatalogPro> prompt;

    @BeforeEach
    void connect() throws Exception {
        server = new CloudflareApiServer(0);
        server.addDatabase("main");
        logsId = server.addDatabase("logs");
        configuration.setUrl(server.getUrl());
        configuration.setServerName("account-1");
        configuration.setUserPassword("token");
        configuration.setDatabaseName("main");
        DriverDescriptor driver = new DriverDescriptor(null, null);
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new CloudflareD1MetaModelPro());
        container = new DataSourceDescriptor("d1", new GenericDataSourceProvider<>(), driver, configuration);
        dataSource = (CloudflareD1DataSource) container.connect(MONITOR);
        // The lambda reads prompt on every call, so a test can change the answer between manager
        // calls. It is registered again before each test, so it closes over the current test
        // instance.
        SQLObjectEditor.registerConfigurator(CloudflareD1CatalogPro.class, (DBEObjectConfigurator<CloudflareD1CatalogPro>)
            (monitor, context, parent, catalog, options) -> prompt.configureObject(monitor, context, parent, catalog, options));
    }

    @AfterEach
    void stop() {
        container.disconnect();
        server.stop();
    }

    private CloudflareD1CatalogPro catalog(String name) {
        return (CloudflareD1CatalogPro) dataSource.getCatalog(name);
    }

    /**
     * Calls afterExecute with no session and no error, and invokes no other hook.
     */
    private static void run(List<DBEPersistAction> actions) throws DBException {
        for (DBEPersistAction action : actions) {
            action.afterExecute(null, null);
        }
    }

    @Test
    void listsDatabasesWithServerDetails() throws DBException {
        // The expected order is the order in which the databases were added to the server.
        assertEquals(List.of("main", "logs"), dataSource.getCatalogs().stream().map(catalog -> catalog.getName()).toList());
        CloudflareD1CatalogPro logs = catalog("logs");
        assertTrue(logs.isPersisted());
        assertEquals(logsId, logs.requireDatabaseId());
        // A new database reports replication DISABLED until it is changed.
        assertEquals(ReplicationMode.DISABLED, logs.getReadReplicationMode(MONITOR));
    }

    @Test
    void createsDatabaseAndAppendsItToTheScope() throws DBException {
        // Limits the scope to "logs". After the create, the new ID must be appended after a comma,
        // giving "<logsId>,<ordersId>".
        configuration.setProperty("databaseIds", logsId);
        prompt = (monitor, context, parent, catalog, options) -> {
            catalog.setName("orders");
            catalog.setJurisdiction("eu");
            catalog.setPrimaryLocationHint("weur");
            catalog.setAppendToScope(true);
            return catalog;
        };
        run(manager.createObject(MONITOR, dataSource, Map.of()));
        CloudflareD1CatalogPro orders = catalog("orders");
        // Read with a monitor, so the value comes back from the created database and not only from
        // the field the prompt set.
        assertEquals("eu", orders.getJurisdiction(MONITOR));
        assertEquals(logsId + "," + orders.requireDatabaseId(), configuration.getProperty("databaseIds"));

        // The prompt now leaves the name blank, so createObject must throw before it returns any
        // action.
        prompt = (monitor, context, parent, catalog, options) -> catalog;
        DBException blank = assertThrows(DBException.class, () -> manager.createObject(MONITOR, dataSource, Map.of()));
        assertEquals("Enter a name for the new Cloudflare D1 database.", blank.getMessage());
    }

    @Test
    void deletesOnlyConfirmedNonInitialDatabases() throws DBException {
        // A null answer means cancelled, so no actions come back and nothing is deleted.
        prompt = (monitor, context, parent, catalog, options) -> null;
        assertTrue(manager.deleteObject(MONITOR, catalog("logs"), Map.of()).isEmpty());

        // Confirms only if the manager passes CONFIRM_DELETE as true. "logs" disappearing shows
        // that the manager does pass it.
        prompt = (monitor, context, parent, catalog, options) -> Boolean.TRUE.equals(options.get(CloudflareD1CatalogManager.CONFIRM_DELETE)) ? catalog : null;
        run(manager.deleteObject(MONITOR, catalog("logs"), Map.of()));
        assertEquals(List.of("main"), dataSource.getCatalogs().stream().map(catalog -> catalog.getName()).toList());

        // Uses the overload that takes a command context, here null. Even so, "main", the initial
        // database, must be refused with this message.
        DBException initial = assertThrows(DBException.class, () -> manager.deleteObject((DBECommandContext) null, catalog("main"), Map.of()));
        assertEquals("The connection's initial database cannot be deleted.", initial.getMessage());
    }

    @Test
    void changesReadReplicationUnlessReadOnly() throws DBException {
        run(manager.modifyObject(MONITOR, catalog("logs"), Map.of("readReplicationMode", "AUTO")));
        // Reloads the data source so that the mode is read again after the change.
        dataSource.refreshObject(MONITOR);
        assertEquals(ReplicationMode.AUTO, catalog("logs").getReadReplicationMode(MONITOR));

        // On a read-only connection, modifyObject itself must throw, so no action is built.
        container.setConnectionReadOnly(true);
        assertThrows(DBException.class, () -> manager.modifyObject(MONITOR, catalog("logs"), Map.of("readReplicationMode", "DISABLED")));
    }

    @Test
    void restoresABookmark() throws DBException {
        CloudflareD1CatalogPro logs = catalog("logs");
        String bookmark = CloudflareD1TimeTravel.bookmark(MONITOR, logs, Instant.now());
        // A null time with a bookmark means restore by bookmark. Nothing changed since the
        // bookmark was taken, so the previous bookmark equals it, and the new one becomes current.
        CloudflareD1TimeTravel.RestoreResult result = CloudflareD1TimeTravel.restore(MONITOR, logs, null, bookmark);
        assertEquals(bookmark, result.previousBookmark());
        assertNotEquals(bookmark, result.bookmark());
        assertEquals(result.bookmark(), CloudflareD1TimeTravel.bookmark(MONITOR, logs, null));

        // Giving both a time and a bookmark is rejected, and so is a bookmark the server does not
        // know.
        assertThrows(DBException.class, () -> CloudflareD1TimeTravel.restore(MONITOR, logs, Instant.now(), bookmark));
        assertThrows(DBException.class, () -> CloudflareD1TimeTravel.restore(MONITOR, logs, null, "no-such-bookmark"));
    }
}
