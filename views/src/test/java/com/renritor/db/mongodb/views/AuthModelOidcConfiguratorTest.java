/*
 * UI test for the OIDC authentication panel. The panel is built in an SWT Shell and loads its
 * settings from a connection configuration held in memory. The test finds the controls by type and
 * position, switches to the service-account flow, and checks secret visibility, completeness, the
 * change-callback count and the provider properties written on save.
 */
package com.renritor.db.mongodb.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The OIDC auth panel in a Shell (run under Xvfb). */
class AuthModelOidcConfiguratorTest {

    /**
     * The descriptor holds this same configuration object, so values written by saveSettings are
     * read back through this field.
     */
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private final DataSourceDescriptor container = new DataSourceDescriptor("mongo", null, new DriverDescriptor(null, null), configuration);
    /**
     * JUnit creates a new instance for each test, so each test gets its own Shell, which is
     * disposed after it.
     */
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void serviceAccountSwitchesToMachineFlowWithSecret() {
        configuration.setUserName("alice");
        configuration.setProviderProperty("oidcIssuer", "http://localhost:8180/realms/mongodb");
        AuthModelOidcConfigurator panel = new AuthModelOidcConfigurator();
        // A one-element array lets the lambda increment a counter from inside the callback.
        int[] changes = {0};
        panel.createControl(shell, null, () -> changes[0]++);
        panel.loadSettings(container);
        List<Text> texts = new ArrayList<>();
        Button service = null;
        // Assumes the panel puts its controls directly in the shell. If there are several Buttons,
        // the last one found is taken as the service-account toggle.
        for (Control control : shell.getChildren()) {
            if (control instanceof Text text) {
                texts.add(text);
            } else if (control instanceof Button button) {
                service = button;
            }
        }
        // source, user, issuer, client id, audience, scopes, callback port, client secret
        Text clientId = texts.get(3);
        Text secret = texts.get(7);
        assertEquals("alice", texts.get(1).getText());
        assertFalse(service.getSelection(), "a connection with no flow set uses the browser");
        assertFalse(secret.getVisible());
        // The panel stays incomplete while the client id is empty.
        assertFalse(panel.isComplete(), "no client id");

        clientId.setText("svc");
        service.setSelection(true);
        // SWT's setSelection sends no Selection event, so the event is fired by hand to run the
        // panel's listener.
        service.notifyListeners(SWT.Selection, null);
        assertTrue(secret.getVisible());
        // The count must be exactly 1 after both the client id edit and the toggle.
        assertEquals(1, changes[0]);
        secret.setText("s3cret");
        // The panel becomes complete once both a client id and a secret are set in the machine
        // flow.
        assertTrue(panel.isComplete());
        panel.saveSettings(container);
        // With the service account selected, saving must store the callback mechanism, with the
        // human callback set to false.
        assertEquals("OIDC_CALLBACK", configuration.getProviderProperty("authMechanism"));
        assertEquals("false", configuration.getProviderProperty("oidcHumanCallback"));
        assertEquals("s3cret", configuration.getProviderProperty("oidcClientSecret"));
        assertEquals("KeyCloak", configuration.getProviderProperty("oidcProvider"));
    }
}
