// Stand-in for the host platform: the UI's colors.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class UIStyles {

    private UIStyles() {
    }

    public static Color getDefaultTextBackground() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }
}
