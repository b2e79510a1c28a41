/*
 * Builds the Kerberos settings page in a real SWT shell and fills it from a handler configuration.
 * It then finds the page's text fields and check boxes by walking the widget tree in creation
 * order. It edits those widgets and saves into a new configuration, which checks that each field
 * maps to its property and that the keytab path field follows the use-keytab box.
 */
package com.renritor.db.mariadb.krb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.junit.jupiter.api.Test;

/** The settings page in a Shell (needs a display: run under Xvfb). */
class MariaDBKerberosConfiguratorUITest {

    /**
     * Collects every control of the type, depth first in child order. Buttons that are not check
     * boxes are skipped, so other buttons don't shift the positions the assertions index by.
     */
    private static <T extends Control> List<T> controls(Composite parent, Class<T> type, List<T> found) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && !(child instanceof Button button && (button.getStyle() & SWT.CHECK) == 0)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                controls(composite, type, found);
            }
        }
        return found;
    }

    @Test
    void loadsAndSavesEveryField() {
        DBWHandlerConfiguration loaded = new DBWHandlerConfiguration("mariadb_kerberos", new MariaDBKrb5HandlerImpl());
        loaded.setProperty(MariaDBKerberosConstants.KRB5_USER, "alice@BACKEND.TEST");
        loaded.setProperty(MariaDBKerberosConstants.REALM, "BACKEND.TEST");
        loaded.setProperty(MariaDBKerberosConstants.KDC_SERVER, "kdc.example");
        loaded.setProperty(MariaDBKerberosConstants.KEYTAB_PATH, "/k/alice.keytab");
        loaded.setProperty(MariaDBKerberosConstants.KRB5_KDC_OVER_TCP, "true");
        Shell shell = new Shell(Display.getDefault());
        try {
            MariaDBKerberosConfiguratorUI page = new MariaDBKerberosConfiguratorUI();
            page.createControl(shell, null, () -> { });
            page.loadSettings(loaded);
            List<Text> texts = controls(shell, Text.class, new ArrayList<>());
            List<Button> checks = controls(shell, Button.class, new ArrayList<>());
            // principal, realm, KDC, keytab path; use keytab, KDC over TCP, debug
            assertEquals(List.of("alice@BACKEND.TEST", "BACKEND.TEST", "kdc.example", "/k/alice.keytab"), texts.stream().map(Text::getText).toList());
            // KRB5_KDC_OVER_TCP "true" selects only the second box; use keytab and debug were not
            // set, so they stay off.
            assertEquals(List.of(false, true, false), checks.stream().map(Button::getSelection).toList());
            // With use keytab off, the keytab path field is disabled.
            assertFalse(texts.get(3).isEnabled());
            checks.getFirst().setSelection(true);
            checks.get(2).setSelection(true);
            // In SWT, setSelection fires no event, so the Selection event is sent by hand to make
            // the page react to the first box.
            checks.getFirst().notifyListeners(SWT.Selection, null);
            assertTrue(texts.get(3).isEnabled());
            texts.get(1).setText("OTHER.TEST");
            assertTrue(page.isComplete());
            // The page saves into a fresh configuration that has no handler.
            DBWHandlerConfiguration saved = new DBWHandlerConfiguration("mariadb_kerberos", null);
            page.saveSettings(saved);
            assertEquals("OTHER.TEST", saved.getProperty(MariaDBKerberosConstants.REALM));
            // Check boxes are saved as Boolean values, not as strings.
            assertEquals(true, saved.getProperty(MariaDBKerberosConstants.USE_KEYTAB));
            assertEquals(true, saved.getProperty(MariaDBKerberosConstants.KRB5_DEBUG));
            // Fields the test left alone keep their loaded values.
            assertEquals("/k/alice.keytab", saved.getProperty(MariaDBKerberosConstants.KEYTAB_PATH));
            assertEquals("alice@BACKEND.TEST", saved.getProperty(MariaDBKerberosConstants.KRB5_USER));
        } finally {
            // The shell is disposed in finally so that a failed assertion does not leave it open.
            shell.dispose();
        }
    }
}
