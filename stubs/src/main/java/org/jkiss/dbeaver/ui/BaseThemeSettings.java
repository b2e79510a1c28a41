// Stand-in for the host platform: the colors of the UI theme.
package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

public final class BaseThemeSettings {

    public static final BaseThemeSettings instance = new BaseThemeSettings();

    /**
     * A fixed system red here, not read from the theme.
     */
    public final Color colorError = Display.getDefault().getSystemColor(SWT.COLOR_RED);

    private BaseThemeSettings() {
    }
}
