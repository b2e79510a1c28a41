/*
 * Shows one object editor part inside a JFace dialog and prints what its labelled text fields hold
 * when the dialog closes. run decides the path: with no editor= it hands off to Workbench.editor,
 * with a session editor class to SessionEditor.run, and otherwise it connects, gives the editor
 * the object found by the path and opens the dialog. open() blocks until the window closes, so the
 * connection stays up while the editor is in use and is dropped in the finally block afterwards.
 */
package com.renritor.example;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.views.session.AbstractSessionEditor;

/**
 * {@code editor CLASS k=v... editor=EDITOR -- PATH}: opens the object editor's tab on the object reached
 * by the path, in a window; when it closes, prints what its labelled fields show. Without editor=, the
 * object's own editor (its folders as tabs) opens instead.
 */
final class Editor extends Dialog {

    /**
     * The part shown in the dialog; its object is set before open(), and its controls are built in
     * createDialogArea.
     */
    private final AbstractDatabaseObjectEditor<DBSObject> editor;

    private Editor(Shell shell, AbstractDatabaseObjectEditor<DBSObject> editor) {
        super(shell);
        this.editor = editor;
    }

    @SuppressWarnings("unchecked")
    static void run(Main.Args args) throws Exception {
        if (!args.settings().containsKey("editor")) {
            Workbench.editor(args);
            return;
        }
        // This instance is made only to test its kind; SessionEditor.run is given just the args.
        if (Main.create(args.settings().get("editor")) instanceof AbstractSessionEditor) {
            SessionEditor.run(args);
            return;
        }
        AbstractDatabaseObjectEditor<DBSObject> editor = (AbstractDatabaseObjectEditor<DBSObject>) Main.create(args.settings().get("editor"));
        DataSourceDescriptor container = Main.container(args);
        try {
            // The object has to be set before open(), because createDialogArea builds the part's
            // controls from it.
            editor.setDatabaseObject((DBSObject) Main.find(container.connect(Main.MONITOR), args.tail()));
            new Editor(new Shell(Display.getDefault()), editor).open();
        } finally {
            container.disconnect();
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        getShell().setText(editor.getClass().getSimpleName());
        editor.createPartControl(area);
        editor.activatePart();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The single button carries OK_ID, so pressing it goes through Dialog's okPressed and then
        // close(), where the fields are printed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    public boolean close() {
        // Runs before super.close(), which disposes the shell and its widgets; reading their text
        // after that would fail.
        printFields(getShell());
        return super.close();
    }

    /** Each text field after its label, as "label: text". */
    static void printFields(Composite composite) {
        // Children are visited in order, and a Label directly followed by a Text prints as a pair,
        // for example [Label "Name", Text "EMP"] prints "Name: EMP"; any nested Composite is
        // searched the same way.
        Control[] children = composite.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof Label label && i + 1 < children.length && children[i + 1] instanceof Text text) {
                System.out.println(label.getText() + ": " + text.getText());
            } else if (children[i] instanceof Composite child) {
                printFields(child);
            }
        }
    }
}
