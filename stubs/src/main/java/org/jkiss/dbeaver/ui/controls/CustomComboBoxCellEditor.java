// Stand-in for the host platform: a cell editor with an editable combo (SWT's CCombo, which works inside tables), whose value is its text.
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CustomComboBoxCellEditor extends CellEditor {

    private final String[] items;
    private CCombo combo;

    public CustomComboBoxCellEditor(ColumnViewer viewer, Composite parent, String[] items, int style) {
        super(parent, style);
        this.items = items;
        combo.setItems(items);
    }

    @Override
    protected Control createControl(Composite parent) {
        combo = new CCombo(parent, getStyle());
        combo.addListener(SWT.DefaultSelection, event -> fireApplyEditorValue());
        return combo;
    }

    @Override
    protected Object doGetValue() {
        return combo.getText();
    }

    @Override
    protected void doSetFocus() {
        combo.setFocus();
    }

    @Override
    protected void doSetValue(Object value) {
        combo.setText(value == null ? "" : value.toString());
    }
}
