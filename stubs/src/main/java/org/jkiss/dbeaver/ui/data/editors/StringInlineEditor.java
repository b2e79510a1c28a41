// Stand-in for the host platform: edits a value as one line of text.
package org.jkiss.dbeaver.ui.data.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.data.IValueController;

public class StringInlineEditor extends BaseValueEditor<Text> {

    public StringInlineEditor(IValueController controller) {
        super(controller);
    }

    @Override
    protected Text createControl(Composite editPlaceholder) {
        Text text = new Text(editPlaceholder, SWT.BORDER);
        text.setEditable(!isReadOnly());
        return text;
    }

    @Override
    public void primeEditorValue(Object value) {
        ((Text) getControl()).setText(value == null ? "" : value.toString());
    }

    @Override
    public Object extractEditorValue() {
        return ((Text) getControl()).getText();
    }
}
