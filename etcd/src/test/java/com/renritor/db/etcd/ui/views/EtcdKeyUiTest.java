/*
 * Drives the create-key dialog and the key properties tab against the local etcd. One test fills
 * and confirms the dialog from a queued UI task, then saves the new key through EtcdKeyManager and
 * reads the value back with a separate client. The other test opens the properties tab on an
 * existing key and pumps the display until its value shows. Both keys sit under the folder
 * PREFIX+"ui", split at the default "/" divider.
 */
package com.renritor.db.etcd.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.db.etcd.EtcdTestServer;
import com.renritor.db.etcd.EtcdUtils;
import com.renritor.db.etcd.edit.EtcdKeyManager;
import com.renritor.db.etcd.model.EtcdDataSource;
import com.renritor.db.etcd.model.EtcdKey;
import com.renritor.db.etcd.model.EtcdKeyWithValue;
import com.renritor.db.etcd.ui.config.EtcdKeyConfigurator;

import io.etcd.jetcd.Client;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The create-key prompt and the key-properties tab against the local etcd (needs a display: run under Xvfb). */
class EtcdKeyUiTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    @AfterAll
    static void deleteKeys() throws Exception {
        EtcdTestServer.deleteTestKeys();
    }

    /**
     * Finds this run's top-level UI folder; orElseThrow fails the test if the key read did not
     * reach it.
     */
    private static EtcdKey folder(EtcdDataSource dataSource) {
        return dataSource.getKeys(MONITOR).stream().filter(key -> key.getName().equals(EtcdTestServer.PREFIX + "ui")).findFirst().orElseThrow();
    }

    @Test
    void promptFillsTheNewKeyAndTheManagerWritesIt() throws Exception {
        try (Client client = EtcdTestServer.client()) {
            // This existing key makes PREFIX+"ui" appear as a folder once the data source reads
            // its keys.
            EtcdTestServer.put(client, EtcdTestServer.PREFIX + "ui/old", "x");
        }
        EtcdDataSource dataSource = EtcdTestServer.open(EtcdTestServer.URL);
        try {
            EtcdKey folder = folder(dataSource);
            EtcdKeyManager manager = new EtcdKeyManager();
            DBECommandContext context = command -> {
            };
            Display display = Display.getDefault();
            // The task is queued before configureObject is called and runs while the display
            // dispatches events. By then the newest shell is taken as the dialog, and its first
            // two Text fields as name and value.
            display.asyncExec(() -> {
                Shell dialog = display.getShells()[display.getShells().length - 1];
                List<Text> texts = EtcdTestServer.find(dialog, Text.class);
                // The padded name must be saved trimmed, since the key is read back as
                // PREFIX+"ui/created". The value keeps its line break.
                texts.get(0).setText(" created ");
                texts.get(1).setText("line 1\nline 2");
                Button ok = EtcdTestServer.find(dialog, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow();
                ok.notifyListeners(SWT.Selection, new Event());
            });
            // With the folder as the container, the new key's parent is the folder, so its full
            // name is the folder's name, "/" and the typed name.
            EtcdKeyWithValue key = new EtcdKeyConfigurator().configureObject(MONITOR, context, folder,
                manager.createNewObject(MONITOR, context, folder, null, Map.of()), Map.of());
            manager.saveNewObject(MONITOR, key);
            try (Client client = EtcdTestServer.client()) {
                // A fresh client reads from etcd itself, not from the data source's objects.
                assertEquals("line 1\nline 2", EtcdUtils.byteSequenceToString(client.getKVClient()
                    .get(EtcdUtils.stringToByteSequence(EtcdTestServer.PREFIX + "ui/created")).get().getKvs().getFirst().getValue()));
            }
        } finally {
            dataSource.close();
        }
    }

    @Test
    void propertiesTabShowsTheKeysFullNameAndValue() throws Exception {
        try (Client client = EtcdTestServer.client()) {
            EtcdTestServer.put(client, EtcdTestServer.PREFIX + "ui/shown", "the value");
        }
        EtcdDataSource dataSource = EtcdTestServer.open(EtcdTestServer.URL);
        Shell shell = new Shell(Display.getDefault());
        try {
            EtcdKey key = folder(dataSource).getKeys().stream()
                .filter(k -> k.getName().equals("shown")).findFirst().orElseThrow();
            EtcdKeyProperties editor = new EtcdKeyProperties();
            editor.setDatabaseObject(key);
            editor.createPartControl(shell);
            editor.activatePart();
            List<Text> texts = EtcdTestServer.find(shell, Text.class);
            // The value field may fill later, so the display is pumped for up to 10 seconds until
            // it has text. The loop sleeps 10 ms whenever no event is waiting.
            long end = System.currentTimeMillis() + 10000;
            while (texts.get(1).getText().isEmpty() && System.currentTimeMillis() < end) {
                if (!shell.getDisplay().readAndDispatch()) {
                    Thread.sleep(10);
                }
            }
            // The first field shows the full key name, prefix and folder included.
            assertEquals(EtcdTestServer.PREFIX + "ui/shown", texts.get(0).getText());
            assertEquals("the value", texts.get(1).getText());
        } finally {
            shell.dispose();
            dataSource.close();
        }
    }
}
