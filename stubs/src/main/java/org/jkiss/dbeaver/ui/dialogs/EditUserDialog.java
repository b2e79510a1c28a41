// Stand-in for the host platform: a prompt for a user's name and password.
package org.jkiss.dbeaver.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;

public class EditUserDialog extends BaseDialog {

    private Text nameText;
    private Text passwordText;
    private String name;
    private String password;

    public EditUserDialog(Shell parentShell, String title) {
        super(parentShell, title, null);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = super.createDialogArea(parent);
        Composite fields = UIUtils.createComposite(area, 2);
        nameText = UIUtils.createLabelText(fields, "User name", "");
        passwordText = UIUtils.createLabelText(fields, "Password", "", SWT.BORDER | SWT.PASSWORD);
        return area;
    }

    @Override
    protected void okPressed() {
        name = nameText.getText();
        password = passwordText.getText();
        super.okPressed();
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
