/*
 * Runs the verbs that need the workbench: editor opens the editor of an object found through the
 * navigator, and results fills an SWT table from a JDBC result set, with cell hints. Both end in
 * runUntilClosed, which pumps the default display's events until no shell is visible and the job
 * manager is idle, so jobs that the windows start can finish before the verb returns. editor
 * connects and disconnects its own container. results works on a data source and rows that the
 * caller supplies and leaves them open.
 */
package com.renritor.example;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.StringJoiner;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDResultSetModel;
import org.jkiss.dbeaver.model.data.DBDValueRow;
import org.jkiss.dbeaver.model.data.hints.DBDCellHintProvider;
import org.jkiss.dbeaver.model.data.hints.DBDValueHint;

import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.data.DBDValueHintActionHandler;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectOpen;

/**
 * The verbs that need the workbench: {@code editor}, and {@code sql} with {@code hints=}. Each
 * runs until its windows are closed (Escape) and no job is left.
 */
final class Workbench {

    private Workbench() {
    }

    /** Opens the object's editor on the folder named by folder= (the first by default). */
    static void editor(Main.Args args) throws Exception {
        // open connects first, so getDataSource returns the connected source that Main.find
        // searches with the tail argument.
        DataSourceDescriptor container = open(args);
        DBSObject object = (DBSObject) Main.find(container.getDataSource(), args.tail());
        // Without a folder= setting, null is passed as the folder.
        NavigatorHandlerObjectOpen.openEntityEditor(DBWorkbench.getPlatform().getNavigatorModel().getNodeByObject(Main.MONITOR, object, true),
            null, args.settings().get("folder"), null, UIUtils.getActiveWorkbenchWindow(), true);
        runUntilClosed();
        container.disconnect();
    }

    /**
     * Shows the rows in a result-set window, each cell with the hints the provider gives it (printed
     * too); Enter or a double click on a row follows its first action hint.
     */
    static void results(Main.Args args, DBPDataSource dataSource, ResultSet rows) throws Exception {
        DBDCellHintProvider provider = (DBDCellHintProvider) Main.create(args.settings().get("hints"));
        Shell shell = new Shell(UIUtils.getActiveWorkbenchWindow().getShell(), SWT.SHELL_TRIM);
        shell.setText(args.tail());
        shell.setLayout(new FillLayout());
        Table table = new Table(shell, SWT.FULL_SELECTION | SWT.BORDER);
        table.setHeaderVisible(true);
        // The controller given to hint actions is a lambda whose one abstract method answers with
        // the table.
        IResultSetController controller = () -> table;
        // The model and each row are empty anonymous implementations, and one binding over the
        // data source serves every cell, so the value itself is the only per-cell input the
        // provider gets.
        DBDResultSetModel model = new DBDResultSetModel() { };
        DBDAttributeBinding binding = new DBDAttributeBinding(dataSource);
        ResultSetMetaData meta = rows.getMetaData();
        StringJoiner header = new StringJoiner(" | ");
        // JDBC columns count from 1 and table columns from 0, so column 1 fills table column 0.
        for (int column = 1; column <= meta.getColumnCount(); column++) {
            new TableColumn(table, SWT.NONE).setText(meta.getColumnLabel(column));
            header.add(meta.getColumnLabel(column));
        }
        System.out.println(header);
        while (rows.next()) {
            TableItem item = new TableItem(table, SWT.NONE);
            DBDValueRow row = new DBDValueRow() { };
            StringJoiner line = new StringJoiner(" | ");
            for (int column = 1; column <= meta.getColumnCount(); column++) {
                Object value = rows.getObject(column);
                String text = String.valueOf(value);
                // Only ACTION hints are asked for, and a null answer counts as no hints.
                DBDValueHint[] hints = provider.getCellHints(model, binding, row, value, EnumSet.of(DBDValueHint.HintType.ACTION), 0);
                for (DBDValueHint hint : hints == null ? new DBDValueHint[0] : hints) {
                    // Columns are scanned left to right, so with action hints in columns 2 and 3
                    // the row keeps column 2's; later ones are still described but never run.
                    if (hint instanceof DBDValueHintActionHandler action && item.getData() == null) {
                        item.setData(action);
                    }
                    // A cell with value 5 and one hint described as open shows "5 [open]", both in
                    // the table and in the printed line.
                    text += " [" + hint.getHintDescription() + "]";
                }
                item.setText(column - 1, text);
                line.add(text);
            }
            System.out.println(line);
        }
        // DefaultSelection fires on Enter or a double click; rows with no action in their data do
        // nothing.
        table.addListener(SWT.DefaultSelection, event -> {
            if (event.item.getData() instanceof DBDValueHintActionHandler action) {
                action.performAction(controller, null, 0);
            }
        });
        // Selects the first row that has an action, so Enter works at once.
        Arrays.stream(table.getItems()).filter(item -> item.getData() != null).findFirst().ifPresent(table::setSelection);
        Arrays.stream(table.getColumns()).forEach(TableColumn::pack);
        // Escape closes the shell, which lets runUntilClosed return once no job is left.
        shell.addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                shell.close();
            }
        });
        shell.setSize(800, 300);
        shell.open();
        runUntilClosed();
    }

    private static DataSourceDescriptor open(Main.Args args) throws Exception {
        DataSourceDescriptor container = Main.container(args);
        container.connect(Main.MONITOR);
        return container;
    }

    /** Dispatches events until no window is open, no job runs and no event is left. */
    static void runUntilClosed() throws InterruptedException {
        Display display = Display.getDefault();
        while (true) {
            // Read before dispatching: what a job queued before it ended is then dispatched first.
            boolean idle = Job.getJobManager().isIdle();
            if (!display.readAndDispatch()) {
                // Returns only when the event queue is empty, the job manager was idle when
                // checked and no shell is visible; otherwise it sleeps 20 ms instead of spinning.
                if (idle && Arrays.stream(display.getShells()).noneMatch(Shell::isVisible)) {
                    return;
                }
                Thread.sleep(20);
            }
        }
    }
}
