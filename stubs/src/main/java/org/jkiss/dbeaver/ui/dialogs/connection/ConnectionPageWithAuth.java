// Stand-in for the host platform: a connection page with an auth panel (user name and password).
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public abstract class ConnectionPageWithAuth extends ConnectionPageAbstract {

    private Text userText;
    private Text passwordText;

    protected Composite createAuthPanel(Composite parent, int horizontalSpan) {
        Composite panel = UIUtils.createTitledComposite(parent, "Authentication", 2, GridData.FILL_HORIZONTAL);
        ((GridData) panel.getLayoutData()).horizontalSpan = horizontalSpan;
        UIUtils.createControlLabel(panel, "User name");
        userText = new Text(panel, SWT.BORDER);
        userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.createControlLabel(panel, "Password");
        passwordText = new Text(panel, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return panel;
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        if (userText != null) {
            DBPConnectionConfiguration configuration = site.getActiveDataSource().getConnectionConfiguration();
            userText.setText(CommonUtils.toString(configuration.getUserName()));
            passwordText.setText(CommonUtils.toString(configuration.getUserPassword()));
        }
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        if (userText != null) {
            DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
            configuration.setUserName(userText.getText());
            configuration.setUserPassword(passwordText.getText());
        }
        super.saveSettings(dataSource);
    }
}
