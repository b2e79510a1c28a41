/*
 * Builds the connection page, and the keys page it offers, in a Shell over an in-memory
 * configuration. The tests change the pages' controls and check what saveSettings writes back.
 * JUnit makes fresh fields for each test, so each test starts with an empty configuration and
 * container, and its shell is disposed afterwards. Controls are found by type in creation order,
 * so the indexes used here rest on the pages' layout.
 */
package com.renritor.db.etcd.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.etcd.EtcdTestServer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The connection page and its keys page in a Shell (needs a display: run under Xvfb). */
class EtcdConnectionPageTest {

    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private final DataSourceDescriptor container = new DataSourceDescriptor("etcd", null, new DriverDescriptor(null, null), configuration);
    /**
     * The site only supplies the container as the active data source and ignores button updates.
     */
    private final IConnectionPageSite site = new IConnectionPageSite() {
        @Override
        public DBPDataSourceContainer getActiveDataSource() {
            return container;
        }

        @Override
        public void updateButtons() {
        }
    };
    private final Shell shell = new Shell(Display.getDefault());

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void savesUrlTimeoutAndModeAndNeedsHostAndPortInManualMode() {
        configuration.setConfigurationType(DBPDriverConfigurationType.URL);
        configuration.setUrl(EtcdTestServer.URL);
        EtcdConnectionPage page = new EtcdConnectionPage();
        page.setSite(site);
        page.createControl(shell);
        page.loadSettings();
        List<Text> texts = EtcdTestServer.find(shell, Text.class);
        Text url = texts.get(0);
        Text host = texts.get(1);
        // The sixth Text is taken as the timeout field. With no timeout saved it shows 10000, the
        // same default that EtcdDataSource uses.
        Text timeout = texts.get(5);
        assertEquals(EtcdTestServer.URL, url.getText());
        assertEquals("10000", timeout.getText());
        // Spaces around the URL must be gone in the saved configuration.
        url.setText(" http://localhost:2379 ");
        timeout.setText("2500");
        page.saveSettings(container);
        assertEquals("http://localhost:2379", configuration.getUrl());
        assertEquals("2500", configuration.getProviderProperty("@dbeaver-etcd.timeout.connect"));

        // The first Button is taken as the manual choice and the second as the URL choice.
        // setSelection in SWT sends no Selection event, so both selections are set and the
        // listener is notified by hand.
        Button manual = EtcdTestServer.find(shell, Button.class).getFirst();
        manual.setSelection(true);
        EtcdTestServer.find(shell, Button.class).get(1).setSelection(false);
        manual.notifyListeners(SWT.Selection, new Event());
        // In manual mode the empty host and port leave the page incomplete. Filling the second and
        // third Text fields as host and port completes it.
        assertFalse(page.isComplete());
        host.setText("localhost");
        texts.get(2).setText("2379");
        assertTrue(page.isComplete());
        page.saveSettings(container);
        assertEquals(DBPDriverConfigurationType.MANUAL, configuration.getConfigurationType());
        assertEquals("2379", configuration.getHostPort());
    }

    @Test
    void keysPageFromTheConnectionPageSavesDividerAndCounts() {
        configuration.setProviderProperty("@dbeaver-etcd.key.read.count", "50");
        // getDialogPages(false, true) yields the keys page first. The read count of 50 is saved
        // before the page is created, so the first spinner shows it.
        EtcdKeysConfigPage keysPage = (EtcdKeysConfigPage) new EtcdConnectionPage().getDialogPages(false, true)[0];
        keysPage.setSite(site);
        keysPage.createControl(shell);
        Combo divider = EtcdTestServer.find(shell, Combo.class).getFirst();
        List<Spinner> spinners = EtcdTestServer.find(shell, Spinner.class);
        // No divider is saved, so the combo shows "/".
        assertEquals("/", divider.getText());
        assertEquals(50, spinners.get(0).getSelection());
        divider.setText(":");
        spinners.get(1).setSelection(7);
        // The untouched read count is saved back as "50", and the second spinner's 7 goes to the
        // pattern read count.
        keysPage.saveSettings(container);
        assertEquals(":", configuration.getProviderProperty("@dbeaver-etcd.key.divider"));
        assertEquals("50", configuration.getProviderProperty("@dbeaver-etcd.key.read.count"));
        assertEquals("7", configuration.getProviderProperty("@dbeaver-etcd.pattern.read.count"));
    }
}
