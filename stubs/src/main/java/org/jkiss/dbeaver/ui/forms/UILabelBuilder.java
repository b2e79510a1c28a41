// Stand-in for the host platform: a label of a form row, with its text or image and layout.
package org.jkiss.dbeaver.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public final class UILabelBuilder {

    private final Label label;
    private final GridData data;

    UILabelBuilder(Label label) {
        this.label = label;
        this.data = (GridData) label.getLayoutData();
    }

    public UILabelBuilder text(String text) {
        label.setText(text == null ? "" : text);
        return this;
    }

    public UILabelBuilder image(DBIcon icon) {
        label.setImage(DBeaverIcons.getImage(icon));
        return this;
    }

    /** Breaks the text into lines at the label's width. */
    public UILabelBuilder wrap() {
        data.widthHint = 300;
        return this;
    }

    public UILabelBuilder grow(UIGrowX growX, UIGrowY growY) {
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        return this;
    }

    public UILabelBuilder align(UIAlignY alignY) {
        data.verticalAlignment = alignY == UIAlignY.TOP ? SWT.TOP : SWT.FILL;
        return this;
    }

    public UILabelBuilder align(UIAlignX alignX, UIAlignY alignY) {
        data.horizontalAlignment = SWT.FILL;
        return align(alignY);
    }
}
