// Stand-in for the host platform: the layout of one form cell.
package org.jkiss.dbeaver.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

public final class UIControlBuilder {

    private final GridData data;

    UIControlBuilder(GridData data) {
        this.data = data;
    }

    public UIControlBuilder hint(int width, int height) {
        data.widthHint = width;
        data.heightHint = height;
        return this;
    }

    public UIControlBuilder grow(UIGrowX growX) {
        data.grabExcessHorizontalSpace = true;
        return this;
    }

    public UIControlBuilder align(UIAlignX alignX) {
        data.horizontalAlignment = SWT.FILL;
        return this;
    }
}
