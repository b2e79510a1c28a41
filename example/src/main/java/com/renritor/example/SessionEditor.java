/*
 * Shows a session editor inside a JFace dialog over a connected data source, then prints the first
 * two cells of each row of every table the editor built once the dialog closes. run connects,
 * gives the editor an execution context and opens the dialog. The dialog builds the editor's
 * controls in createDialogArea. In close it reads the tables, then disposes the editor, then
 * closes the shell.
 */
package com.renritor.example;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.AbstractDataSource;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.views.session.AbstractSessionEditor;

/**
 * {@code editor CLASS k=v... editor=EDITOR}, where EDITOR is a session editor: opens it on the data source's
 * execution context, in a window; when it closes, prints the sessions it lists.
 */
final class SessionEditor extends Dialog {

    /**
     * Created by run and owned by this dialog from then on: the dialog builds its controls and
     * disposes it on close.
     */
    private final AbstractSessionEditor editor;

    private SessionEditor(Shell shell, AbstractSessionEditor editor) {
        super(shell);
        this.editor = editor;
    }

    static void run(Main.Args args) throws Exception {
        AbstractSessionEditor editor = (AbstractSessionEditor) Main.create(args.settings().get("editor"));
        DataSourceDescriptor container = Main.container(args);
        try {
            DBPDataSource dataSource = container.connect(Main.MONITOR);
            // A data source that extends AbstractDataSource hands over its default context; any
            // other is cast, so it must itself be a DBCExecutionContext or the cast throws
            // ClassCastException.
            editor.init(dataSource instanceof AbstractDataSource abstractDataSource ? abstractDataSource.getDefaultContext()
                : (DBCExecutionContext) dataSource);
            // A JFace Dialog blocks in open until it closes, so the disconnect in finally runs
            // only after the sessions have been printed.
            new SessionEditor(new Shell(Display.getDefault()), editor).open();
        } finally {
            container.disconnect();
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText(editor.getClass().getSimpleName());
        editor.createPartControl(area);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, and it carries OK_ID, so pressing it goes through the usual OK
        // path, which ends in close().
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public boolean close() {
        // Must come before super.close, which disposes the shell and with it every table that is
        // read here.
        printSessions(getShell());
        editor.dispose();
        return super.close();
    }

    /**
     * Walks the control tree depth first; each row of a Table prints its first two cells,
     * separated by a space, and other non-composite controls are skipped.
     */
    private static void printSessions(Composite composite) {
        for (Control child : composite.getChildren()) {
            if (child instanceof Table table) {
                for (TableItem item : table.getItems()) {
                    System.out.println(item.getText(0) + " " + item.getText(1));
                }
            } else if (child instanceof Composite nested) {
                printSessions(nested);
            }
        }
    }
}
