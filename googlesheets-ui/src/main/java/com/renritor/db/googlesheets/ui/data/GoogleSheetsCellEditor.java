/*
 * Edits a sheet cell in a panel with two stacked multi-line text boxes, a formula box above a
 * value box. The value box is editable only while the formula box is empty. primeEditorValue loads
 * both boxes under the priming flag, so the Modify listeners set up in addInlineListeners ignore
 * the programmatic text changes. Typing a formula resets the value box. extractEditorValue hands
 * both texts and the original value to GoogleSheetsValueHandler to build the result.
 */
package com.renritor.db.googlesheets.ui.data;

import com.renritor.db.googlesheets.data.GoogleSheetsValueHandler;
import com.renritor.db.googlesheets.ui.GoogleSheetsUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.editors.BaseValueEditor;

public class GoogleSheetsCellEditor extends BaseValueEditor<Composite> {
    private Text formulaText;
    private Text valueText;
    private Object originalValue;
    /**
     * Set while text is changed by code rather than by the user, so both Modify listeners skip
     * forwarding the event and skip recomputing the value box.
     */
    private boolean priming;

    public GoogleSheetsCellEditor(IValueController controller) {
        super(controller);
        this.originalValue = controller.getValue();
    }

    @Override
    protected Composite createControl(Composite editPlaceholder) {
        Composite editor = new Composite(editPlaceholder, SWT.NONE);
        editor.setLayout(new GridLayout(1, false));

        new Label(editor, SWT.NONE).setText(GoogleSheetsUIMessages.cell_formula);
        this.formulaText = new Text(editor, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        this.formulaText.setFont(getDefaultFont());
        this.formulaText.setEditable(!isReadOnly());
        GridData formulaLayout = new GridData(SWT.FILL, SWT.TOP, true, false);
        formulaLayout.heightHint = this.formulaText.getLineHeight() * 3;
        this.formulaText.setLayoutData(formulaLayout);

        new Label(editor, SWT.NONE).setText(GoogleSheetsUIMessages.cell_value);
        this.valueText = new Text(editor, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        this.valueText.setFont(getDefaultFont());
        // The value box starts editable only when the original value carries no formula text.
        this.valueText.setEditable(!isReadOnly() && GoogleSheetsValueHandler.getFormulaEditorText(this.originalValue).isEmpty());
        this.valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        if (valueController.getDataController() instanceof IResultSetController resultSetController) {
            // Lock result set actions while the secondary text editor has focus.
            resultSetController.lockActionsByFocus(getControl() == this.formulaText ? this.valueText : this.formulaText);
        }

        // Tab order always starts at the value box, even when the formula box is the primary
        // control.
        editor.setTabList(new Control[]{this.valueText, this.formulaText});
        return editor;
    }

    @Override
    public Control getControl() {
        // The primary control is the value box for plain values and the formula box for cells with
        // a formula; createControl uses it to decide which box locks result set actions.
        return GoogleSheetsValueHandler.getFormulaEditorText(this.originalValue).isEmpty() ? this.valueText : this.formulaText;
    }

    @Override
    protected void addInlineListeners(Control inlineControl, Listener listener) {
        this.valueText.addListener(SWT.Modify, event -> {
            // Value edits reach the editor listener only when made by the user and only while the
            // value box is editable.
            if (!this.priming && this.valueText.getEditable()) {
                listener.handleEvent(event);
            }
        });
        this.formulaText.addListener(SWT.Modify, event -> {
            if (!this.priming && this.formulaText.getEditable()) {
                // Setting the value text below fires the value box's own Modify listener; raising
                // priming first keeps that from being forwarded as a second change.
                this.priming = true;
                try {
                    // Restoring the exact original formula brings back the original value text;
                    // any other formula clears it. For example, changing "=A1+1" to "=A1+2"
                    // empties the value box, and changing it back restores the old value.
                    setTextIfChanged(
                            this.valueText,
                            GoogleSheetsValueHandler.getFormulaEditorText(this.originalValue).equals(this.formulaText.getText())
                                    ? GoogleSheetsValueHandler.getValueEditorText(this.originalValue)
                                    : ""
                    );
                    // Once the formula box is emptied the value box becomes editable again.
                    this.valueText.setEditable(!isReadOnly() && this.formulaText.getText().isEmpty());
                } finally {
                    this.priming = false;
                }
                listener.handleEvent(event);
            }
        });
    }

    @Override
    public void primeEditorValue(@Nullable Object value) {
        this.priming = true;
        try {
            this.originalValue = value;
            // The formula is set before editability is computed, so the value box's state follows
            // the new formula and not the old one.
            setTextIfChanged(this.formulaText, GoogleSheetsValueHandler.getFormulaEditorText(value));
            this.formulaText.setEditable(!isReadOnly());
            this.valueText.setEditable(!isReadOnly() && this.formulaText.getText().isEmpty());
            setTextIfChanged(this.valueText, GoogleSheetsValueHandler.getValueEditorText(value));
            // Loading a value is not a user edit, so the editor is marked clean.
            setDirty(false);
        } finally {
            this.priming = false;
        }
    }

    private static void setTextIfChanged(Text control, String text) {
        // Identical text is left alone, so no needless Modify event is fired.
        if (!control.getText().equals(text)) {
            control.setText(text);
        }
    }

    @Override
    public Object extractEditorValue() throws DBCException {
        // A read-only editor returns the original value untouched, whatever the boxes contain.
        return isReadOnly()
                ? this.originalValue
                : GoogleSheetsValueHandler.getValueFromEditors(this.originalValue, this.formulaText.getText(), this.valueText.getText());
    }
}
