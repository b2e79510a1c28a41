/*
 * Drives Netezza's connection page, schema and user prompts, session editor and view source editor
 * in a real SWT shell against an in-memory H2 database that example/sql/netezza.sql fills on
 * connect. Each test gets a new container and data source from open and loses both in close.
 * Prompts are answered by a timer that fires while the configurator waits on its dialog.
 */
package com.renritor.db.netezza.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.renritor.db.netezza.model.NetezzaDataSourceExt;
import com.renritor.db.netezza.model.NetezzaGenericSchema;
import com.renritor.db.netezza.model.NetezzaMetaModel;
import com.renritor.db.netezza.model.NetezzaSourceObject;
import com.renritor.db.netezza.model.NetezzaUser;
import com.renritor.db.netezza.model.session.NetezzaSession;
import com.renritor.db.netezza.model.session.NetezzaSessionManager;
import com.renritor.db.netezza.ui.config.NetezzaSchemaConfigurator;
import com.renritor.db.netezza.ui.config.NetezzaUserConfigurator;
import com.renritor.db.netezza.ui.editors.NetezzaSourceViewEditor;
import com.renritor.db.netezza.ui.session.NetezzaSessionEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Netezza's page, prompts and editors in real windows, on the H2 stand-in of example/sql/netezza.sql. */
class NetezzaUiTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own shell, which close
     * disposes.
     */
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);
    private DataSourceDescriptor container;
    private NetezzaDataSourceExt dataSource;

    @BeforeEach
    void open() throws DBException {
        DriverDescriptor driver = new DriverDescriptor("org.h2.Driver", null);
        // The Netezza meta model makes connect return a NetezzaDataSourceExt, which the cast below
        // relies on.
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new NetezzaMetaModel());
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        // INIT runs the script on connect; the relative path resolves against the working
        // directory, which must sit beside the example folder.
        configuration.setUrl("jdbc:h2:mem:netezza;INIT=RUNSCRIPT FROM '../example/sql/netezza.sql'");
        container = new DataSourceDescriptor("netezza", new GenericDataSourceProvider<>(), driver, configuration);
        dataSource = (NetezzaDataSourceExt) container.connect(new VoidProgressMonitor());
    }

    @AfterEach
    void close() {
        shell.dispose();
        container.disconnect();
    }

    /**
     * Walks the widget tree depth first and returns matches in getChildren order, a composite
     * before its own children, so get(0) is the first such widget found.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite composite) {
                found.addAll(find(composite, type));
            }
        }
        return found;
    }

    /** Fills the prompt that opens next and presses OK. */
    private void answer(Consumer<List<Text>> fill) {
        // configureObject does not return until the prompt closes, so the answer is scheduled
        // before the call; after 300 ms the active shell is taken as the prompt, its text fields
        // filled in order and OK pressed by sending a selection event.
        display.timerExec(300, () -> {
            Shell prompt = display.getActiveShell();
            fill.accept(find(prompt, Text.class));
            find(prompt, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().orElseThrow()
                .notifyListeners(SWT.Selection, null);
        });
    }

    @Test
    void savesBothAdvancedSettings() {
        // The key keeps its trailing @; after loading, the page is expected to show
        // show-all-databases checked and switch-owner-name unchecked.
        container.getConnectionConfiguration().setProviderProperty("show-all-databases@", "true");
        NetezzaConnectionPage page = new NetezzaConnectionPage();
        page.setSite(new IConnectionPageSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public void updateButtons() {
            }
        });
        page.createControl(shell);
        page.loadSettings();
        List<Button> checks = find(shell, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
        // Index 0 is the show-all-databases check and index 1 the switch-owner-name check, as the
        // saved map below confirms.
        assertEquals("true false", checks.get(0).getSelection() + " " + checks.get(1).getSelection());
        checks.get(0).setSelection(false);
        checks.get(1).setSelection(true);
        page.saveSettings(container);
        // Both keys are saved after the flip, the one never set before included, so the map holds
        // exactly these two entries.
        assertEquals(Map.of("show-all-databases@", "false", "switch-owner-name@", "true"),
            container.getConnectionConfiguration().getProviderProperties());
    }

    @Test
    void namesANewSchemaThroughItsPrompt() {
        // A schema made with a null name gets the one typed into the first text field;
        // configureObject must return the same object.
        NetezzaGenericSchema schema = new NetezzaGenericSchema(dataSource, null);
        answer(texts -> texts.getFirst().setText("SALES"));
        assertEquals(schema, new NetezzaSchemaConfigurator().configureObject(new VoidProgressMonitor(), null, dataSource, schema, Map.of()));
        assertEquals("SALES", schema.getName());
    }

    @Test
    void namesANewUserAndPasswordThroughItsPrompt() {
        NetezzaUser user = new NetezzaUser(dataSource);
        answer(texts -> {
            // The first text field is the user name and the second the password, in the order find
            // returns them.
            texts.get(0).setText("ANALYST");
            texts.get(1).setText("s3cret");
        });
        assertEquals(user, new NetezzaUserConfigurator().configureObject(new VoidProgressMonitor(), null, dataSource, user, Map.of()));
        assertEquals("ANALYST s3cret", user.getName() + " " + user.getUserPassword());
    }

    @Test
    void listsActiveSessionsAndDropsOrRollsBack() throws DBException {
        NetezzaSessionEditor editor = new NetezzaSessionEditor();
        editor.init(dataSource);
        editor.createPartControl(shell);
        Table table = find(shell, Table.class).getFirst();
        // The script's _V_SESSION has three rows; the fourth toolbar item is the just-active
        // toggle, and once it is set only sessions 16002 and 16003 remain, shown by id in the
        // first column.
        assertEquals(3, table.getItemCount());
        ToolItem justActive = find(shell, ToolBar.class).getFirst().getItem(3);
        justActive.setSelection(true);
        justActive.notifyListeners(SWT.Selection, null);
        assertEquals(List.of("16002", "16003"), List.of(table.getItems()).stream().map(TableItem::getText).toList());

        NetezzaSessionManager manager = new NetezzaSessionManager(dataSource);
        List<NetezzaSession> sessions = List.copyOf(manager.getSessions(Map.of("justActive", true)));
        // H2 runs neither DROP SESSION nor ALTER SESSION, so each call fails, and the message
        // carrying the statement shows which form each option sent.
        assertTrue(assertThrows(DBException.class, () -> manager.alterSessions(sessions.subList(0, 1), Map.of("rollbackTrans", false)))
            .getMessage().contains("DROP SESSION 16002"));
        assertTrue(assertThrows(DBException.class, () -> manager.alterSessions(sessions.subList(1, 2), Map.of("rollbackTrans", true)))
            .getMessage().contains("ALTER SESSION 16003 ROLLBACK TRANSACTION"));
    }

    @Test
    void showsAViewsSourceReadOnly() throws DBException {
        // Schemas come from the Netezza meta model, so the cast holds; ADMIN's first view by name
        // is BIG_ORDERS.
        NetezzaGenericSchema admin = (NetezzaGenericSchema) dataSource.getSchemas().stream()
            .filter(schema -> schema.getName().equals("ADMIN")).findFirst().orElseThrow();
        NetezzaSourceObject view = admin.getViews(new VoidProgressMonitor()).getFirst();
        NetezzaSourceViewEditor editor = new NetezzaSourceViewEditor();
        editor.setDatabaseObject(view);
        editor.createPartControl(shell);
        Text source = find(shell, Text.class).getFirst();
        assertEquals("CREATE VIEW ADMIN.BIG_ORDERS AS SELECT ID, AMOUNT FROM ADMIN.ORDERS WHERE AMOUNT > 1000;", source.getText());
        // The editor must show exactly the _V_VIEW definition in a read-only text field.
        assertTrue((source.getStyle() & SWT.READ_ONLY) != 0);
    }
}
