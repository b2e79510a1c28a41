// Stand-in for the host platform: a dialog that shows a value as text.
package org.jkiss.dbeaver.ui.data.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

public class DefaultValueViewDialog extends Dialog implements IValueEditor {

    private final IValueController controller;
    private Text text;

    public DefaultValueViewDialog(IValueController controller) {
        super(controller.getEditPlaceholder().getShell());
        this.controller = controller;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        primeEditorValue(controller.getValue());
        return area;
    }

    @Override
    public void createControl() {
        create();
    }

    @Override
    public Control getControl() {
        return text;
    }

    @Override
    public void primeEditorValue(Object value) {
        text.setText(value == null ? "" : value.toString());
    }

    @Override
    public Object extractEditorValue() {
        return controller.getValue();
    }

    @Override
    public boolean isDirty() {
        return false;
    }
}
