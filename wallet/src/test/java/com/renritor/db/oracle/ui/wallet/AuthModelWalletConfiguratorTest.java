/*
 * Round-trips the wallet folder. The auth property is loaded into the panel's folder field,
 * changed through the field's inner Text, and saved back into the same auth property.
 */
package com.renritor.db.oracle.ui.wallet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFolder;
import org.junit.jupiter.api.Test;

/** The wallet panel in a Shell (needs a display: run under Xvfb). */
class AuthModelWalletConfiguratorTest {

    @Test
    void loadsAndSavesTheWalletFolder() {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setAuthProperty("oracle.wallet.dir", "/wallets/a");
        DataSourceDescriptor container = new DataSourceDescriptor("oracle", null, new DriverDescriptor(null, null), configuration);
        Shell shell = new Shell(Display.getDefault());
        try {
            AuthModelWalletConfigurator panel = new AuthModelWalletConfigurator();
            panel.createControl(shell, null, () -> { });
            panel.loadSettings(container);
            // Assumes the folder control is the second child of the shell.
            TextWithOpenFolder folder = (TextWithOpenFolder) shell.getChildren()[1];
            assertEquals("/wallets/a", folder.getText());
            ((Text) folder.getChildren()[0]).setText("/wallets/b");
            panel.saveSettings(container);
            assertEquals("/wallets/b", configuration.getAuthProperty("oracle.wallet.dir"));
        } finally {
            // Disposing in finally frees the shell even when an assertion fails.
            shell.dispose();
        }
    }
}
