// Stand-in for the host platform: a JFace dialog with a title area.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.ui.DBeaverIcons;

public class BaseTitleDialog extends TitleAreaDialog {

    private final DBIcon icon;

    public BaseTitleDialog(Shell parentShell, DBIcon icon) {
        super(parentShell);
        this.icon = icon;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setImage(DBeaverIcons.getImage(icon));
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        return (Composite) super.createDialogArea(parent);
    }
}
