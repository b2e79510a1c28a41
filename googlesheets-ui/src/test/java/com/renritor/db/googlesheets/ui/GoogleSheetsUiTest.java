/*
 * Tests the Google Sheets UI pieces on a real SWT shell that is disposed after each test. The
 * first drives the connection page with the token configurator and checks what saveSettings
 * writes. The second starts a local stub of the Sheets API, connects through the driver and meta
 * model, checks the property tester and captures what the open-in-browser handler prints. The
 * third drives the cell editor's formula and value boxes and checks the values it extracts.
 * Widgets are picked by type and position through find, so the tests rely on the order in which
 * they are created.
 */
package com.renritor.db.googlesheets.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.googlesheets.GoogleSheetsDataSourceProvider;
import com.renritor.db.googlesheets.auth.GoogleSheetsTokenAuthModel;
import com.renritor.db.googlesheets.data.GoogleSheetsCellValue;
import com.renritor.db.googlesheets.model.GoogleSheetsDataSource;
import com.renritor.db.googlesheets.model.GoogleSheetsMetaModel;
import com.renritor.db.googlesheets.ui.auth.GoogleSheetsTokenConfigurator;
import com.renritor.db.googlesheets.ui.data.GoogleSheetsCellEditor;
import com.renritor.db.googlesheets.ui.data.GoogleSheetsValueManager;
import com.renritor.stubs.googlesheets.GoogleSheetsApiServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISources;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseItem;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.dialogs.connection.IConnectionPageSite;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The connection page with the token form, "Open in Google Sheets" and the cell panel (needs a display: run under Xvfb). */
class GoogleSheetsUiTest {

    private final Display display = Display.getDefault();
    /**
     * Parent of every control the tests build; close disposes it and all of them.
     */
    private final Shell shell = new Shell(display);

    @AfterEach
    void close() {
        shell.dispose();
    }

    /**
     * Pre-order search, parent before children, which keeps creation order; unlike a plain Combo
     * walk it also searches inside matching composites.
     */
    private static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    @Test
    void pageWithTheTokenFormSavesTheTokenAndTheFixedUrl() {
        DataSourceDescriptor container = new DataSourceDescriptor("sheets", null, new DriverDescriptor(null, "jdbc:googlesheets:"),
            new DBPConnectionConfiguration());
        container.getConnectionConfiguration().setAuthModelId("googlesheets_token");
        GoogleSheetsConnectionPage page = new GoogleSheetsConnectionPage();
        page.setSite(new IConnectionPageSite() {
            @Override
            public DBPDataSourceContainer getActiveDataSource() {
                return container;
            }

            @Override
            public void updateButtons() {
            }

            // Only the token auth model id, which the configuration was given above, gets a
            // configurator; any other id gets null.
            @Override
            public IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> createAuthModelConfigurator(String authModelId) {
                return authModelId.equals("googlesheets_token") ? new GoogleSheetsTokenConfigurator() : null;
            }
        });
        page.createControl(shell);
        page.loadSettings();
        // Not complete while no token has been entered.
        assertFalse(page.isComplete());
        assertSame(page.getDialogPages(false, true)[0], page.getDialogPages(true, false)[0]);
        // The first Text takes the token. SWT's setSelection fires no event, so the Selection
        // event is sent by hand to the first Button, which is the one that leads to isSavePassword
        // being true.
        find(shell, Text.class).getFirst().setText("token-9");
        find(shell, Button.class).getFirst().setSelection(true);
        find(shell, Button.class).getFirst().notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        page.saveSettings(container);
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        assertEquals("jdbc:googlesheets:", configuration.getUrl());
        assertEquals("token-9", configuration.getAuthProperty("googlesheets.accessToken"));
        assertTrue(container.isSavePassword());
    }

    @Test
    void openInGoogleSheetsOpensTheSheetsUrl() throws Exception {
        // Port 0 is passed, and the real port is read back with getPort for apiUrl; the stub
        // expects token-1, the same token set below.
        GoogleSheetsApiServer server = GoogleSheetsApiServer.start(0, "token-1", """
            {"spreadsheets": [{"id": "sheetId1", "name": "Sales", "canEdit": true, "sheets": [
              {"sheetId": 42, "title": "Orders", "rows": [["Customer"], ["Ann"]]}]}]}""");
        DriverDescriptor driver = new DriverDescriptor("com.renritor.jdbc.googlesheets.GoogleSheetsDriver", "jdbc:googlesheets:");
        // The meta model goes in as a driver parameter under the generic provider's meta-model
        // key.
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new GoogleSheetsMetaModel());
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setProperty("apiUrl", "http://localhost:" + server.getPort());
        configuration.setAuthModel("googlesheets_token", new GoogleSheetsTokenAuthModel());
        configuration.setAuthProperty("googlesheets.accessToken", "token-1");
        GoogleSheetsDataSource dataSource = (GoogleSheetsDataSource) new DataSourceDescriptor("sheets", new GoogleSheetsDataSourceProvider(),
            driver, configuration).connect(new VoidProgressMonitor());
        // System.out is swapped for a buffer around the handler call and restored in finally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            DBNDatabaseItem sheet = new DBNDatabaseItem(dataSource.getSchemas().getFirst().getTables(new VoidProgressMonitor()).getFirst());
            // The tester accepts the sheet's node but not the data source's node.
            assertTrue(new GoogleSheetsBrowserPropertyTester().test(sheet, "canOpenInBrowser", null, null));
            assertFalse(new GoogleSheetsBrowserPropertyTester().test(new DBNDatabaseItem(dataSource), "canOpenInBrowser", null, null));
            EvaluationContext context = new EvaluationContext(null, new Object());
            // The sheet node reaches the handler as the current selection in the event's
            // evaluation context.
            context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(sheet));
            System.setOut(new PrintStream(printed, true));
            new GoogleSheetsOpenInBrowserHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
            // The output may come later from a job: the loop dispatches UI events and, when none
            // are left, joins all jobs and sleeps 10 ms. After 10 seconds it gives up, and the
            // assertion then fails on empty output.
            long end = System.currentTimeMillis() + 10000;
            while (printed.size() == 0 && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    Job.getJobManager().join(null, null);
                    Thread.sleep(10);
                }
            }
        } finally {
            System.setOut(out);
            dataSource.close();
            server.stop();
        }
        // The URL combines the stub's spreadsheet id sheetId1 with sheet id 42.
        assertEquals("Open in browser: https://docs.google.com/spreadsheets/d/sheetId1/edit#gid=42", printed.toString().trim());
    }

    @Test
    void cellPanelShowsFormulaAndValueAndTurnsEditsIntoANewCell() throws Exception {
        // Formula =B2*2, rendered as 14, effective value 14.0.
        GoogleSheetsCellValue cell = new GoogleSheetsCellValue("=B2*2", "14", 14.0);
        // Stub controller: panel edit type, the shell as placeholder, writable, with the cell as
        // its value.
        IValueController controller = new IValueController() {
            @Override
            public Object getValue() {
                return cell;
            }

            @Override
            public Object getDataController() {
                return null;
            }

            @Override
            public EditType getEditType() {
                return EditType.PANEL;
            }

            @Override
            public Composite getEditPlaceholder() {
                return shell;
            }

            @Override
            public boolean isReadOnly() {
                return false;
            }
        };
        GoogleSheetsCellEditor editor = assertInstanceOf(GoogleSheetsCellEditor.class, new GoogleSheetsValueManager().createEditor(controller));
        editor.createControl();
        editor.primeEditorValue(cell);
        // First Text is the formula box, second the value box, by creation order.
        Text formula = find(shell, Text.class).get(0);
        Text value = find(shell, Text.class).get(1);
        assertEquals("=B2*2", formula.getText());
        assertEquals("14", value.getText());
        // The value box is read-only while the cell has a formula.
        assertFalse(value.getEditable());
        assertSame(formula, editor.getControl());
        // Unchanged texts give back the same cell object, and the editor is not dirty.
        assertSame(cell, editor.extractEditorValue());
        assertFalse(editor.isDirty());

        // A new formula empties the value box, since its result is not known yet; the extracted
        // value is a pending formula holding the text as its raw value.
        formula.setText("=B2*3");
        assertEquals("", value.getText());
        assertTrue(editor.isDirty());
        GoogleSheetsCellValue pending = (GoogleSheetsCellValue) editor.extractEditorValue();
        assertTrue(pending.pendingFormula());
        assertEquals("=B2*3", pending.rawValue());

        // With no formula, the value box becomes editable and its text becomes the new raw value.
        formula.setText("");
        assertTrue(value.getEditable());
        value.setText("15");
        assertEquals("15", ((GoogleSheetsCellValue) editor.extractEditorValue()).rawValue());
        // A non-empty formula without a leading = makes extraction throw DBException.
        formula.setText("B2");
        assertThrows(DBException.class, editor::extractEditorValue);
    }
}
