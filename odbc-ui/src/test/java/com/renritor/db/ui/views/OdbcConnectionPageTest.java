/*
 * Builds the ODBC connection page in a real SWT shell with a page site whose active container
 * holds the chosen provider properties, then loads its settings. open then pumps the display until
 * both combos have items or ten seconds pass. Tests reach the page's private combos and properties
 * control by reflection. The first test needs the system's ODBC manager to declare a data source
 * "backend" and a driver "PostgreSQL Unicode". The second test round-trips a saved manual-mode
 * connection.
 */
package com.renritor.db.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.dialogs.IConnectionWizard;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The page in a shell, with the site and wizard the host's connection dialog gives it. */
class OdbcConnectionPageTest {

    private final Display display = Display.getDefault();
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own shell and
     * page.
     */
    private final Shell shell = new Shell(display);
    private final OdbcConnectionPage page = new OdbcConnectionPage();

    @AfterEach
    void close() {
        // Disposing the shell also disposes the controls the page created in it.
        shell.dispose();
    }

    /**
     * This is the wizard the site hands back: it reports no driver substitution and finishing
     * always succeeds.
     */
    private static final class ConnectionWizard extends Wizard implements IConnectionWizard {
        @Override
        public Object getDriverSubstitution() {
            return null;
        }

        @Override
        public boolean performFinish() {
            return true;
        }
    }

    private DBPDataSourceContainer open(Map<String, String> providerProperties, boolean newConnection) throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        providerProperties.forEach(configuration::setProviderProperty);
        // The container has no provider and a driver descriptor built with null arguments; the
        // page is given only the configuration filled above.
        DataSourceDescriptor container = new DataSourceDescriptor("odbc", null, new DriverDescriptor(null, null), configuration);
        Wizard wizard = new ConnectionWizard();
        // The proxy container answers getCurrentPage with the page under test and returns null for
        // every other call.
        wizard.setContainer((IWizardContainer) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IWizardContainer.class}, (proxy, method, args) -> method.getName().equals("getCurrentPage") ? page : null));
        page.setSite(new IConnectionPageSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public void updateButtons() {
            }

            @Override
            public IWizard getWizard() {
                return wizard;
            }

            @Override
            public boolean isNew() {
                // The newConnection flag decides whether the page treats the connection as new or
                // as one being edited.
                return newConnection;
            }
        });
        // The controls are created before loadSettings, which writes the saved values into them.
        page.createControl(shell);
        page.loadSettings();
        // The deadline is ten seconds from now.
        long end = System.currentTimeMillis() + 10_000;
        // The loop ends once both combos have items or the deadline passes. On a timeout, open
        // still returns and the assertions that follow fail.
        while ((combo("dsnCombo").getItemCount() == 0 || combo("driverCombo").getItemCount() == 0) && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event was waiting, so the 20 ms sleep keeps
            // the loop from spinning.
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
        return container;
    }

    /**
     * Reads a private field of the page by name. The cast is unchecked, so a wrong target type
     * fails with a ClassCastException at the caller's assignment.
     */
    private <T> T field(String name) throws Exception {
        Field field = OdbcConnectionPage.class.getDeclaredField(name);
        field.setAccessible(true);
        @SuppressWarnings("unchecked") T value = (T) field.get(page);
        return value;
    }

    private Combo combo(String name) throws Exception {
        return field(name);
    }

    @Test
    void listsTheSystemsDataSourcesAndDrivers() throws Exception {
        open(Map.of(), true);
        // On failure, the message lists the items the combo actually holds.
        assertTrue(List.of(combo("dsnCombo").getItems()).contains("backend"), List.of(combo("dsnCombo").getItems()).toString());
        assertTrue(List.of(combo("driverCombo").getItems()).contains("PostgreSQL Unicode"));
        // With nothing chosen the page is incomplete; typing a known DSN is enough to complete it.
        assertFalse(page.isComplete());
        combo("dsnCombo").setText("backend");
        assertTrue(page.isComplete());
    }

    @Test
    void loadsAndSavesTheModeDriverAndExtraKeys() throws Exception {
        // The saved mode is "manual" with a driver name and one extra key, Port, kept under the
        // "odbc-property." prefix. Passing false opens the page as an existing connection.
        DBPDataSourceContainer container = open(Map.of("odbc-connection-mode", "manual", "odbc-driver", "PostgreSQL Unicode",
            "odbc-property.Port", "5432"), false);
        assertEquals("PostgreSQL Unicode", combo("driverCombo").getText());
        assertTrue(page.isComplete());
        OdbcPropertiesControl properties = field("propertiesControl");
        // Each of the three sets must leave the page incomplete. The first has two keys that
        // differ only in case, the second has "Driver", which OdbcConnectionProperties.isSelector
        // matches as DRIVER, and the third has a key containing "=".
        for (Map<String, String> refused : List.of(Map.of("Port", "1", "PORT", "2"), Map.of("Driver", "x"), Map.of("a=b", "x"))) {
            properties.loadProperties(refused);
            assertFalse(page.isComplete(), refused.toString());
        }
        properties.loadProperties(Map.of("ReadOnly", "1"));
        page.saveSettings(container);
        // The expected map has no Port entry: the saved extra keys are replaced by the ones now
        // loaded, not merged with them.
        assertEquals(Map.of("odbc-connection-mode", "manual", "odbc-driver", "PostgreSQL Unicode", "odbc-property.ReadOnly", "1"),
            container.getConnectionConfiguration().getProviderProperties());
    }
}
