// Stand-in for the host platform: a value editor over one control, dirty once the user edits it.
package org.jkiss.dbeaver.ui.data.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

public abstract class BaseValueEditor<T extends Control> implements IValueEditor {

    protected final IValueController valueController;
    private T control;
    private boolean dirty;

    protected BaseValueEditor(IValueController valueController) {
        this.valueController = valueController;
    }

    @Override
    public void createControl() {
        control = createControl(valueController.getEditPlaceholder());
        addInlineListeners(control, event -> setDirty(true));
    }

    protected abstract T createControl(Composite editPlaceholder);

    @Override
    public Control getControl() {
        return control;
    }

    /** Marks the editor dirty on the control's edits. */
    protected void addInlineListeners(Control inlineControl, Listener listener) {
        inlineControl.addListener(SWT.Modify, listener);
    }

    protected Font getDefaultFont() {
        return valueController.getEditPlaceholder().getFont();
    }

    protected boolean isReadOnly() {
        return valueController.isReadOnly();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
