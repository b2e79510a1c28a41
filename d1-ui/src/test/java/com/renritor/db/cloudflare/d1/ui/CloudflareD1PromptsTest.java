/*
 * Tests the Cloudflare D1 prompts and the Time Travel dialog. Each test arms a step with when(),
 * then calls code that opens a window modally, and the step runs inside that window's event loop
 * once the window shows. A local CloudflareApiServer is set up per test with databases "main" and
 * "logs", and connect() opens a data source on it through the D1 pro meta model. Widgets are found
 * by walking the widget tree, and buttons are matched by label. Clicks are made by firing
 * Selection listeners.
 */
package com.renritor.db.cloudflare.d1.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.renritor.db.cloudflare.d1.edit.CloudflareD1CatalogManager;
import com.renritor.db.cloudflare.d1.model.CloudflareD1CatalogPro;
import com.renritor.db.cloudflare.d1.model.CloudflareD1MetaModelPro;
import com.renritor.db.cloudflare.d1.model.CloudflareD1TimeTravel;
import com.renritor.db.cloudflare.d1.ui.actions.CloudflareD1TimeTravelHandler;
import com.renritor.db.cloudflare.d1.ui.config.CloudflareD1CatalogConfigurator;
import com.renritor.db.cloudflare.d1.ui.views.CloudflareD1TimeTravelDialog;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.cloudflare.CloudflareApiServer;

/** The prompts and the Time Travel dialog in real windows (run under Xvfb), driven as a user would. */
class CloudflareD1PromptsTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * Widgets, timers and the modal loops all run on this display's thread, so every step below
     * runs on the test thread.
     */
    private final Display display = Display.getDefault();
    private final DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
    private CloudflareApiServer server;
    private DataSourceDescriptor container;
    private CloudflareD1DataSource dataSource;
    /**
     * The ID the server assigned to "logs". The delete prompt's OK button is enabled only when
     * this exact ID is typed.
     */
    private String logsId;

    @BeforeEach
    void connect() throws Exception {
        server = new CloudflareApiServer(0);
        server.addDatabase("main");
        logsId = server.addDatabase("logs");
        configuration.setUrl(server.getUrl());
        configuration.setServerName("account-1");
        configuration.setDatabaseName("main");
        // The casts to CloudflareD1CatalogPro in logs() depend on this meta model.
        DriverDescriptor driver = new DriverDescriptor(null, null);
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new CloudflareD1MetaModelPro());
        container = new DataSourceDescriptor("d1", new GenericDataSourceProvider<>(), driver, configuration);
        dataSource = (CloudflareD1DataSource) container.connect(MONITOR);
    }

    @AfterEach
    void stop() {
        // Disconnects before stopping the server, while the API can still answer.
        container.disconnect();
        server.stop();
    }

    private CloudflareD1CatalogPro logs() {
        return (CloudflareD1CatalogPro) dataSource.getCatalog("logs");
    }

    /** Runs the step on the window with that title once it is open. */
    private void when(String title, Consumer<Shell> step) {
        // Checks every 100 ms. If no visible shell has exactly this title, the timer re-arms
        // itself, so a step can be armed before the call that opens its window.
        display.timerExec(100, () -> Arrays.stream(display.getShells())
            .filter(shell -> shell.isVisible() && shell.getText().equals(title)).findFirst()
            .ifPresentOrElse(step, () -> when(title, step)));
    }

    /**
     * Depth-first and pre-order, with the root included. The tests rely on this order: the first
     * Text, Combo 0 and 1, and the last editable Text.
     */
    private static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof org.eclipse.swt.widgets.Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    private static Button button(Shell shell, String text) {
        // Takes the first button in tree order whose label matches exactly, and throws
        // NoSuchElementException if there is none.
        return find(shell, Button.class).stream().filter(button -> button.getText().equals(text)).findFirst().orElseThrow();
    }

    private static void select(Control control) {
        // Only notifies listeners and does not change the widget's state, so radio buttons get
        // setSelection first.
        control.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void deletePromptWantsTheTypedId() {
        List<Boolean> okEnabled = new ArrayList<>();
        when("Delete Cloudflare D1 database", prompt -> {
            Text id = find(prompt, Text.class).getFirst();
            // The database name is not its ID, so OK must stay disabled here and become enabled
            // only after the next line.
            id.setText("logs");
            okEnabled.add(prompt.getDefaultButton().isEnabled());
            id.setText(logsId);
            okEnabled.add(prompt.getDefaultButton().isEnabled());
            select(prompt.getDefaultButton());
        });
        // The step above is already armed. configureObject opens the prompt and blocks in its loop
        // until the default button closes it.
        CloudflareD1CatalogPro logs = logs();
        // With CONFIRM_DELETE set, returning the same catalog means that deletion was confirmed.
        assertSame(logs, new CloudflareD1CatalogConfigurator().configureObject(MONITOR, null, dataSource, logs,
            Map.of(CloudflareD1CatalogManager.CONFIRM_DELETE, true)));
        assertEquals(List.of(false, true), okEnabled);
    }

    @Test
    void createPromptFillsInTheNewDatabase() {
        // With a databaseIds list set, the created catalog is expected to be marked for appending
        // to it (checked below).
        configuration.setProperty("databaseIds", logsId);
        when("Create Cloudflare D1 database", prompt -> {
            // The spaces around the name must be trimmed: " orders " becomes "orders".
            find(prompt, Text.class).getFirst().setText(" orders ");
            Combo jurisdiction = find(prompt, Combo.class).get(0);
            Combo location = find(prompt, Combo.class).get(1);
            // A location is picked first. Choosing jurisdiction index 1 ("eu") must then disable
            // it and clear the hint, which is checked as null below.
            location.select(3);
            jurisdiction.select(1);
            select(jurisdiction);
            assertFalse(location.isEnabled());
            select(button(prompt, "Create"));
        });
        // An empty-named catalog for the prompt to fill in. The same instance must come back.
        CloudflareD1CatalogPro created = new CloudflareD1CatalogPro(dataSource, "");
        assertSame(created, new CloudflareD1CatalogConfigurator().configureObject(MONITOR, null, dataSource, created, Map.of()));
        assertEquals("orders", created.getName());
        assertEquals("eu", created.getJurisdiction());
        assertNull(created.getPrimaryLocationHint());
        assertTrue(created.isAppendToScope());
    }

    @Test
    void timeTravelRestoresATypedBookmark() throws Exception {
        // The current bookmark (null time), taken before the restore.
        String before = CloudflareD1TimeTravel.bookmark(MONITOR, logs(), null);
        when("Time Travel", dialog -> {
            Button byBookmark = button(dialog, "Bookmark");
            byBookmark.setSelection(true);
            // Setting a radio's selection in code does not clear its siblings, so "Date and time"
            // is unchecked by hand.
            button(dialog, "Date and time").setSelection(false);
            select(byBookmark);
            assertFalse(button(dialog, "Restore").isEnabled());
            // The last editable Text in tree order is the bookmark field.
            find(dialog, Text.class).stream().filter(Text::getEditable).reduce((first, last) -> last).orElseThrow().setText(before);
            // Each watcher is armed before the press that opens its window. The chain is Restore,
            // then the confirmation, then the result, then the Time Travel dialog closed with its
            // default button.
            when("Restore database", confirm -> {
                when("Database restored", result -> {
                    when("Time Travel", again -> select(again.getDefaultButton()));
                    select(result.getDefaultButton());
                });
                select(confirm.getDefaultButton());
            });
            select(button(dialog, "Restore"));
        });
        // The handler reads the selected navigator node and the active shell from this context.
        EvaluationContext context = new EvaluationContext(null, new Object());
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(new DBNDatabaseNode(logs())));
        context.addVariable(ISources.ACTIVE_SHELL_NAME, new Shell(display));
        // Blocks in the dialog's loop while the armed steps drive it, and returns after it closes.
        new CloudflareD1TimeTravelHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
        assertNotEquals(before, CloudflareD1TimeTravel.bookmark(MONITOR, logs(), null));
    }

    @Test
    void timeTravelRefusesReadOnlyConnections() throws Exception {
        // Set before the dialog opens, so the dialog sees a read-only connection from the start.
        container.setConnectionReadOnly(true);
        CloudflareD1TimeTravelDialog dialog = new CloudflareD1TimeTravelDialog(new Shell(display), logs());
        // Opens without blocking, so the test can use the dialog directly without timers.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Button byBookmark = button(shell, "Bookmark");
        byBookmark.setSelection(true);
        select(byBookmark);
        // Any non-empty bookmark will do, because the read-only check must still keep Restore
        // disabled.
        find(shell, Text.class).stream().filter(Text::getEditable).reduce((first, last) -> last).orElseThrow().setText("00000001-bookmark");
        assertEquals("The connection is read-only: the database cannot be restored.", dialog.getMessage());
        assertFalse(button(shell, "Restore").isEnabled());
        dialog.close();
    }
}
