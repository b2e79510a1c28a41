/*
 * Tests BigTableConnectionPage's loading, saving and completeness check on a real SWT shell. Each
 * test gets a fresh page and a configuration with project proj-a and instance inst-a, plus a site
 * stub that returns the container and counts updateButtons calls. open builds the controls,
 * collects every Combo in tree order and only then loads the settings. The tests take the project
 * and instance combos by position 0 and 1, so they rely on the page creating them in that order.
 */
package com.renritor.db.google.bigtable.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The page in a Shell (needs a display: run under Xvfb), over a connection with a project and an instance. */
class BigTableConnectionPageTest {

    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    /**
     * The container has no provider and an empty driver; the tests touch only its configuration.
     */
    private final DataSourceDescriptor container = new DataSourceDescriptor("bigtable", null, new DriverDescriptor(null, null), configuration);
    private final BigTableConnectionPage page = new BigTableConnectionPage();
    private final List<Combo> combos = new ArrayList<>();
    /**
     * Loading must leave this at zero, and edits must raise it.
     */
    private int buttonUpdates;
    private Shell shell;

    @BeforeEach
    void open() {
        configuration.setProviderProperty("projectId", "proj-a");
        configuration.setServerName("inst-a");
        page.setSite(new IConnectionPageSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public void updateButtons() {
                buttonUpdates++;
            }
        });
        shell = new Shell(Display.getDefault());
        page.createControl(shell);
        collectCombos(shell);
        // Called after createControl because it fills controls that must already exist.
        page.loadSettings();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void loadsAndSavesProjectAndInstance() {
        Combo project = combos.get(0);
        Combo instance = combos.get(1);
        assertEquals("proj-a", project.getText());
        assertEquals("inst-a", instance.getText());
        assertEquals(0, buttonUpdates);

        // The spaces around proj-b check that saving trims the project id; the instance is saved
        // as typed.
        project.setText(" proj-b ");
        instance.setText("inst-b");
        // Combo.setText fires Modify listeners, which is how the edits reach updateButtons.
        assertTrue(buttonUpdates > 0);
        page.saveSettings(container);
        assertEquals("proj-b", configuration.getProviderProperty("projectId"));
        assertEquals("inst-b", configuration.getServerName());
    }

    @Test
    void isCompleteNeedsProjectOnly() {
        // An empty instance still passes, but an empty project fails.
        combos.get(1).setText("");
        assertTrue(page.isComplete());
        combos.get(0).setText("");
        assertFalse(page.isComplete());
    }

    /**
     * Depth first; a Combo's own children are not searched.
     */
    private void collectCombos(Control control) {
        if (control instanceof Combo combo) {
            combos.add(combo);
        } else if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                collectCombos(child);
            }
        }
    }
}
