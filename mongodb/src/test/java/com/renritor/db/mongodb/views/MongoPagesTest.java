/*
 * Builds the connection pages and configuration panels in a real Shell and checks what they load
 * from and save into one shared DBPConnectionConfiguration. open gives each page a site that
 * returns the test's container and builds auth panels by id from AUTH_PANELS, then creates the
 * controls and loads the settings. Widgets are found either by the label placed just before them
 * or by a button's own text, through a depth-first walk, and select imitates a radio click. One
 * test also connects through MongoDataSourceProvider to a local MongoServer to check DocumentDB
 * sign-in.
 */
package com.renritor.db.mongodb.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.mongodb.MongoDataSourceProvider;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.stubs.MongoServerStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoServer;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The pages and panels in a Shell (run under Xvfb), with the auth panels the host would register. */
class MongoPagesTest {

    /**
     * Only these three ids can be served; for any other id, get yields null before the constructor
     * lookup is reached.
     */
    private static final Map<String, Class<?>> AUTH_PANELS = Map.of(
        "mongodb_default", AuthModelMongoDBConfigurator.class,
        "documentdb_default", AuthModelDocumentDBConfigurator.class,
        "ferretdb_default", AuthModelFerretDBConfigurator.class);

    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    /**
     * The same driver object backs the container, so a test can change its id before opening a
     * page, as the DocumentDB test does.
     */
    private final DriverDescriptor driver = new DriverDescriptor(null, null);
    private final DataSourceDescriptor container = new DataSourceDescriptor("mongo", null, driver, configuration);
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    private <P extends ConnectionPageAbstract> P open(P page) {
        // The site is set before createControl and loadSettings runs last, so the page reads
        // whatever the test put into the configuration before calling open.
        page.setSite(new IConnectionPageSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public void updateButtons() {
            }

            @Override
            @SuppressWarnings("unchecked")
            public IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> createAuthModelConfigurator(String id) {
                try {
                    // Each panel is built through its no-argument constructor, and a reflective
                    // failure is rethrown unchecked so the test fails at once.
                    return (IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer>) AUTH_PANELS.get(id).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        page.createControl(shell);
        page.loadSettings();
        return page;
    }

    /** The control after the label with this text, or the button with this text. */
    private <C extends Control> C field(String label, Class<C> type) {
        // Passing Button.class searches by button text; any other type searches for the control
        // that follows a label.
        return type.cast(find(shell, label, type == Button.class));
    }

    private static Control find(Composite parent, String label, boolean button) {
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            // A label match requires a following sibling, and i + 1 < children.length keeps that
            // index in range. The sibling is returned whatever its type, so the cast in field
            // fails if the layout puts something else there.
            if (!button && children[i] instanceof Label l && l.getText().equals(label) && i + 1 < children.length) {
                return children[i + 1];
            }
            if (button && children[i] instanceof Button b && b.getText().equals(label)) {
                return b;
            }
            // Depth-first: the first match in child order wins, so later controls with the same
            // label are never reached.
            if (children[i] instanceof Composite c && find(c, label, button) != null) {
                return find(c, label, button);
            }
        }
        return null;
    }

    private void select(String radio) {
        Button button = field(radio, Button.class);
        // setSelection fires no events, so every sibling Button is set by hand: the named one on
        // and all others under the same parent off, as a radio click would leave them.
        Arrays.stream(button.getParent().getChildren()).filter(Button.class::isInstance).forEach(b -> ((Button) b).setSelection(b == button));
    }

    @Test
    void mongoPageTakesValidUrlOrManualAddress() {
        // A stored URL that cannot be parsed, so the page is expected to open on Manual with host
        // localhost.
        configuration.setUrl("not a url");
        MongoDBConnectionPage page = open(new MongoDBConnectionPage());
        assertTrue(field("Manual", Button.class).getSelection(), "a stored invalid URL is dropped");
        assertEquals("localhost", field("Host", Text.class).getText());

        select("URL");
        // Traced: mongodb:/broken leaves the page incomplete. The next URL, padded with spaces,
        // completes it, and saveSettings stores it trimmed with the URL configuration type.
        field("URL", Text.class).setText("mongodb:/broken");
        assertFalse(page.isComplete());
        field("URL", Text.class).setText(" mongodb://db1:27017/sales?replicaSet=rs0 ");
        assertTrue(page.isComplete());
        page.saveSettings(container);
        assertEquals("mongodb://db1:27017/sales?replicaSet=rs0", configuration.getUrl());
        assertEquals(DBPDriverConfigurationType.URL, configuration.getConfigurationType());
        assertEquals("mongodb_default", configuration.getAuthModelId());

        // Switching back to Manual and saving clears the URL to an empty string and stores the
        // database name.
        select("Manual");
        field("Database", Text.class).setText("sales");
        page.saveSettings(container);
        assertEquals("", configuration.getUrl());
        assertEquals("sales", configuration.getDatabaseName());
    }

    @Test
    void documentDbDriverTakesDocumentDbAuth() throws DBException {
        // Started inside this test rather than per class, and shut down in finally so a failed
        // assertion still stops it.
        MongoServerStandIn backend = new MongoServerStandIn();
        backend.addUser("admin", "backend", "s3cret");
        MongoServer server = new MongoServer(backend);
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.bind().getPort()));
        // The driver id is set before open; the assertion after saving checks that the page then
        // picks the documentdb_default auth model.
        driver.setId("documentdb");
        MongoDBConnectionPage page = open(new MongoDBConnectionPage());
        field("User name", Text.class).setText("backend");
        field("Password", Text.class).setText("s3cret");
        page.saveSettings(container);
        assertEquals("documentdb_default", configuration.getAuthModelId());
        DataSourceDescriptor documentDb = new DataSourceDescriptor("docdb", new MongoDataSourceProvider(), driver, configuration);
        try {
            // An empty database list after connect counts as a successful sign-in; getDatabases
            // gets a null monitor here.
            assertEquals(List.of(), ((MGDataSource) documentDb.connect(new VoidProgressMonitor())).getDatabases(null), "signed in");
            documentDb.disconnect();
            configuration.setUserPassword("wrong");
            DBException refused = assertThrows(DBException.class, () -> documentDb.connect(new VoidProgressMonitor()));
            // With the wrong password, connect must fail with a message containing the text error
            // 18.
            assertTrue(refused.getMessage().contains("error 18"), refused.getMessage());
        } finally {
            server.shutdownNow();
        }
    }

    @Test
    void ferretPageSavesManualAddressWithScram() {
        configuration.setHostName("fdb");
        configuration.setHostPort("27018");
        FerretDBConnectionPage page = open(new FerretDBConnectionPage());
        // The mechanism combo must already show SCRAM-SHA-256 without the test choosing it, and
        // saving stores that value as the authMechanism provider property.
        assertEquals("SCRAM-SHA-256", field("Mechanism", Combo.class).getText());
        field("User name", Text.class).setText("bob");
        page.saveSettings(container);
        assertEquals("ferretdb_default", configuration.getAuthModelId());
        assertEquals("fdb", configuration.getHostName());
        assertEquals("27018", configuration.getHostPort());
        assertEquals("bob", configuration.getUserName());
        assertEquals("SCRAM-SHA-256", configuration.getProviderProperty("authMechanism"));
    }

    @Test
    void advancedPageComesFromTheMainPageAndIsSavedWithIt() {
        MongoDBConnectionPage page = open(new MongoDBConnectionPage());
        // The casts rely on this order: the advanced page comes first and the driver properties
        // page second.
        IDialogPage[] pages = page.getDialogPages(false, true);
        MongoAdvancedSettingsConnectionPage advanced = (MongoAdvancedSettingsConnectionPage) pages[0];
        // The advanced page borrows the main page's site and is saved through the main page's
        // saveSettings, while the properties page loads and saves itself.
        advanced.setSite(page.getSite());
        advanced.createControl(shell);
        DriverPropertiesDialogPage properties = (DriverPropertiesDialogPage) pages[1];
        properties.createControl(shell);
        properties.loadSettings();
        field("Causal consistency", Button.class).setSelection(true);
        field("Legacy server version", Button.class).setSelection(true);
        page.saveSettings(container);
        properties.saveSettings(container);
        // The causal checkbox lands in a provider property named casualConsistency, while legacy
        // server lands in an ordinary connection property.
        assertEquals("true", configuration.getProviderProperty("casualConsistency"));
        assertEquals("true", configuration.getProperty("legacyServer"));
    }

    @Test
    void nativeAuthTakesPackedUrlCredentialsAndMechanism() {
        // The auth settings arrive packed as a URL under this provider property; the panel takes
        // the user name and password from it, yet shows admin rather than the URL's sales as the
        // auth source.
        configuration.setProviderProperty("@dbeaver-auth@0", "mongodb://ann:s3cret@h/?authSource=sales");
        configuration.setProviderProperty("authMechanism", "SCRAM-SHA-1");
        AuthModelMongoDBConfigurator panel = new AuthModelMongoDBConfigurator();
        panel.createControl(shell, null, () -> { });
        panel.loadSettings(container);
        assertEquals("ann", field("User name", Text.class).getText());
        assertEquals("s3cret", field("Password", Text.class).getText());
        assertEquals("admin", field("Auth source", Text.class).getText(), "authSource wins over the packed source");
        assertTrue(panel.isComplete());
        field("Auth source", Text.class).setText("");
        // An empty auth source makes the panel incomplete, and filling it in again lets it save.
        assertFalse(panel.isComplete());
        field("Auth source", Text.class).setText("sales");
        panel.saveSettings(container);
        assertEquals("ann", configuration.getUserName());
        assertEquals("SCRAM-SHA-1", configuration.getProviderProperty("authMechanism"));
        assertEquals("sales", configuration.getProviderProperty("authSource"));
    }

    @Test
    void sslPanelSavesItsFlags() {
        // The second argument enables the handler, and forceTls12 is preset so loading must tick
        // its checkbox.
        DBWHandlerConfiguration ssl = new DBWHandlerConfiguration("ssl", true);
        ssl.setProperty("ssl.forceTls12", true);
        MongoSSLConfigurator panel = new MongoSSLConfigurator();
        panel.createControl(shell, null, () -> { });
        panel.loadSettings(ssl);
        assertTrue(field("Force TLS 1.2", Button.class).getSelection());
        field("Skip hostname validation", Button.class).setSelection(true);
        panel.saveSettings(ssl);
        // Skipping hostname validation is stored under sslInvalidHostNameAllowed, while options
        // left untouched save as false and as an empty CA certificate path.
        assertTrue(ssl.getBooleanProperty("sslInvalidHostNameAllowed"));
        assertFalse(ssl.getBooleanProperty("ssl.self-signed-cert"));
        assertEquals("", ssl.getStringProperty("ssl.ca.cert"));
    }
}
