// Stand-in for the host platform: a JFace dialog with a title.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBIcon;

public class BaseDialog extends Dialog {

    private final String title;

    /**
     * The icon is ignored, unlike the host's dialog, which shows it.
     */
    public BaseDialog(Shell parentShell, String title, DBIcon icon) {
        super(parentShell);
        this.title = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }
}
