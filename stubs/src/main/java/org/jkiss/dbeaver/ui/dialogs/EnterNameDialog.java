// Stand-in for the host platform: a prompt for a name.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public final class EnterNameDialog {

    private EnterNameDialog() {
    }

    /** The name typed, or null when cancelled. */
    public static String chooseName(Shell shell, String title) {
        InputDialog dialog = new InputDialog(shell, title, title, "", null);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }

    /** The name typed, starting from the one given, or null when cancelled. */
    public static String chooseName(Shell shell, String title, String name) {
        InputDialog dialog = new InputDialog(shell, title, title, name, null);
        return dialog.open() == Window.OK ? dialog.getValue() : null;
    }
}
