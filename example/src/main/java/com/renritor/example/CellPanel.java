/*
 * Shows a value manager's panel editor in a JFace dialog that acts as the editor's value
 * controller. createDialogArea gives the dialog area to the manager as the edit placeholder,
 * builds the editor and primes it with the value. On OK, the labelled fields in the area are
 * printed, then the editor's value and whether it changed, and then the dialog closes.
 */
package com.renritor.example;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;
import org.jkiss.dbeaver.ui.data.managers.BaseValueManager;

/**
 * {@code sql ... values=PROVIDER manager=MANAGER cell=COLUMN -- QUERY}: the value manager's panel editor on the
 * first row's value of the column, in a window, as the data viewer's value panel; on OK prints what its labelled
 * fields show and the value it gives.
 */
final class CellPanel extends Dialog implements IValueController {

    private final BaseValueManager manager;
    private final Object value;
    private Composite placeholder;
    private IValueEditor editor;

    private CellPanel(BaseValueManager manager, Object value) {
        super(new Shell(Display.getDefault()));
        this.manager = manager;
        this.value = value;
    }

    static void open(BaseValueManager manager, Object value) {
        new CellPanel(manager, value).open();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The placeholder is set before createEditor, because the manager gets this controller and
        // reaches the area through getEditPlaceholder.
        placeholder = (Composite) super.createDialogArea(parent);
        getShell().setText(manager.getClass().getSimpleName());
        try {
            editor = manager.createEditor(this);
            editor.createControl();
            // The parent of the editor's control is made to fill the dialog area in both
            // directions.
            editor.getControl().getParent().setLayoutData(new GridData(GridData.FILL_BOTH));
            editor.primeEditorValue(value);
        } catch (DBException e) {
            // createDialogArea cannot throw DBException, so a failure while building or priming
            // the editor is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return placeholder;
    }

    @Override
    protected void okPressed() {
        Editor.printFields(placeholder);
        try {
            // If the value can't be extracted, its error is printed instead and the dialog still
            // closes.
            System.out.println("New value: " + editor.extractEditorValue() + (editor.isDirty() ? " (changed)" : ""));
        } catch (DBException e) {
            System.out.println("Error: " + e.getMessage());
        }
        super.okPressed();
    }

    @Override
    public Object getValue() {
        return value;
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
        return placeholder;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }
}
