/*
 * Runs the MongoDB data source end to end against an in-process MongoServer built on
 * MongoServerStandIn, with one user in the admin database. Each test gets a fresh server bound to
 * a port chosen at bind time, plus a DataSourceDescriptor whose configuration points at that port
 * and carries the mechanism as a provider property. Tests may change the configuration before they
 * connect. Prompts are answered by answer, which schedules a search of the open shells for a
 * button, and widgets are found by recursive walks of the control tree. After every test, close
 * disconnects and then stops the server.
 */
package com.renritor.db.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.mongodb.edit.MGCollectionManager;
import com.renritor.db.mongodb.edit.MGDatabaseManager;
import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDatabase;
import com.renritor.db.mongodb.ui.config.MongoCollectionConfigurator;
import com.renritor.db.mongodb.ui.config.MongoDatabaseConfigurator;
import com.renritor.db.mongodb.views.MongoOperationEditor;
import com.renritor.stubs.MongoServerStandIn;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoServer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The data source against the MongoDB stand-in on a free port, signing in with SCRAM-SHA-256. */
class MongoBackEndTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    private final MongoServer server;
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private final DataSourceDescriptor container;

    /**
     * Under JUnit's default lifecycle this constructor runs once per test method, so no server or
     * port is shared between tests. bind picks the port, which is written into the configuration
     * as text.
     */
    MongoBackEndTest() {
        MongoServerStandIn backend = new MongoServerStandIn();
        backend.addUser("admin", "backend", "s3cret");
        server = new MongoServer(backend);
        InetSocketAddress address = server.bind();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(address.getPort()));
        configuration.setUserName("backend");
        configuration.setUserPassword("s3cret");
        configuration.setProviderProperty("authMechanism", "SCRAM-SHA-256");
        container = new DataSourceDescriptor("mongo", new MongoDataSourceProvider(), new DriverDescriptor(null, null), configuration);
    }

    @AfterEach
    void close() {
        // The data source is disconnected while its server still answers; only then is the server
        // stopped.
        container.disconnect();
        server.shutdownNow();
    }

    /** Answers the next dialog: types the text (if any) and presses the button. */
    private static void answer(String text, String button) {
        Display display = Display.getDefault();
        // The search runs 300 ms later on the UI thread, so answer must be called before the call
        // that opens the blocking dialog. The task then runs inside that dialog's event loop and
        // stops at the first shell where a matching button is pressed.
        display.timerExec(300, () -> {
            for (Shell shell : display.getShells()) {
                if (press(shell, text, button)) {
                    return;
                }
            }
        });
    }

    private static boolean press(Composite composite, String text, String button) {
        for (Control control : composite.getChildren()) {
            // Every Text met before the button receives the text, not just the first one, while a
            // null text leaves fields untouched. Ampersands are stripped from button labels so a
            // mnemonic label such as &OK matches OK.
            if (control instanceof Text field && text != null) {
                field.setText(text);
            } else if (control instanceof Button b && b.getText().replace("&", "").equals(button)) {
                b.notifyListeners(SWT.Selection, null);
                return true;
            } else if (control instanceof Composite child && press(child, text, button)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void listsDatabasesAndRefusesWrongPassword() throws Exception {
        // This is the provider property the Causal consistency checkbox saves. It is set before
        // connect so the connection opens with it in place.
        configuration.setProviderProperty("casualConsistency", "true");
        MGDataSource dataSource = (MGDataSource) container.connect(MONITOR);
        MGDatabase database = new MGDatabase(dataSource, "sales");
        database.createCollection(new MGCollection(database, "orders"));
        // Initialize runs only after the collection exists, so the database list read next
        // includes sales.
        dataSource.initialize(MONITOR);
        assertEquals(List.of("sales"), dataSource.getDatabases(MONITOR).stream().map(MGDatabase::getName).toList());
        assertEquals("orders", dataSource.getDatabases(MONITOR).getFirst().getCollections(MONITOR).getFirst().getName());
        // Disconnecting first makes the wrong password be tried on a new connection rather than on
        // the open one.
        container.disconnect();

        configuration.setUserPassword("wrong");
        DBException refused = assertThrows(DBException.class, () -> container.connect(MONITOR));
        assertTrue(refused.getMessage().contains("Authentication failed"), refused.getMessage());
    }

    @Test
    void createsDatabaseAndCollectionAfterPrompts() throws Exception {
        MGDataSource dataSource = (MGDataSource) container.connect(MONITOR);
        MGDatabaseManager databases = new MGDatabaseManager();
        // Queued just before configureObject, so the timer finds the name prompt that call opens,
        // types shop and presses OK.
        answer("shop", "OK");
        MGDatabase database = new MongoDatabaseConfigurator().configureObject(MONITOR, null, dataSource,
            databases.createNewObject(MONITOR, null, dataSource, null, Map.of()), Map.of());
        databases.saveNewObject(MONITOR, database);
        MGCollectionManager collections = new MGCollectionManager();
        answer("orders", "OK");
        MGCollection collection = new MongoCollectionConfigurator().configureObject(MONITOR, null, database,
            collections.createNewObject(MONITOR, null, database, null, Map.of()), Map.of());
        collections.saveNewObject(MONITOR, collection);

        // Re-read after both saves; the assertions show shop and its orders collection exist on
        // the server.
        dataSource.initialize(MONITOR);
        MGDatabase held = dataSource.getDatabases(MONITOR).getFirst();
        assertEquals("shop", held.getName());
        assertEquals("orders", held.getCollections(MONITOR).getFirst().getName());

        answer("", "Cancel");
        // An empty text with Cancel makes configureObject return null instead of a configured
        // object.
        assertEquals(null, new MongoDatabaseConfigurator().configureObject(MONITOR, null, dataSource, new MGDatabase(dataSource, null), Map.of()));
    }

    @Test
    void operationEditorTogglesAllAndKillsSelected() throws Exception {
        MGDataSource dataSource = (MGDataSource) container.connect(MONITOR);
        dataSource.initialize(MONITOR);
        Shell shell = new Shell(Display.getDefault());
        MongoOperationEditor editor = new MongoOperationEditor();
        editor.init(dataSource.getDefaultContext());
        editor.createPartControl(shell);
        Table table = find(shell, Table.class, null);
        assertEquals(1, table.getItemCount(), "active only: the listing itself");

        find(shell, ToolItem.class, "Show Active/All Connections").notifyListeners(SWT.Selection, null);
        int all = table.getItemCount();
        assertTrue(all > 1, "idle connections too");
        // Chooses the row to kill. Row 0 is taken if its column 1 contains " idle ", otherwise row
        // 1; for example, if row 0 reads active, index 1 is used.
        int idle = table.getItem(0).getText(1).contains(" idle ") ? 0 : 1;
        String killed = table.getItem(idle).getText(0);
        table.setSelection(idle);
        // Table.setSelection fires no event, so Selection is sent by hand for the editor to take
        // up the chosen row.
        table.notifyListeners(SWT.Selection, null);
        // Queued before the Kill button is pressed, whose confirmation is then answered with Yes.
        answer(null, "Yes");
        find(shell, ToolItem.class, "Kill operation").notifyListeners(SWT.Selection, null);
        // The row's column 0 text recorded before the kill must no longer appear in any row of the
        // refreshed table.
        assertTrue(Arrays.stream(table.getItems()).noneMatch(item -> item.getText(0).equals(killed)), "killed");
        shell.dispose();
    }

    private static <T> T find(Composite composite, Class<T> type, String text) {
        // Tool items are not controls, so each ToolBar's items are checked first, by label or
        // tooltip. text is read only when type matches a tool item, so null is fine when looking
        // for other types.
        if (composite instanceof org.eclipse.swt.widgets.ToolBar toolBar) {
            for (ToolItem item : toolBar.getItems()) {
                if (type.isInstance(item) && (item.getText().equals(text) || text.equals(item.getToolTipText()))) {
                    return type.cast(item);
                }
            }
        }
        // For other types, the first instance in depth-first order is returned and text is
        // ignored.
        for (Control control : composite.getChildren()) {
            if (type.isInstance(control)) {
                return type.cast(control);
            }
            T found = control instanceof Composite child ? find(child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
