// Stand-in for the host platform: a connection page with an auth panel (user name and password).
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public abstract class ConnectionPageWithAuth extends ConnectionPageAbstract {

    private Text userText;
    private Text passwordText;
    private String authModelId;
    private IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> authConfigurator;

    /** The auth model of a connection that names none. */
    protected String getDefaultAuthModelId(DBPDataSourceContainer dataSource) {
        return null;
    }

    protected Composite createAuthPanel(Composite parent, int horizontalSpan) {
        Composite panel = UIUtils.createTitledComposite(parent, "Authentication", 2, GridData.FILL_HORIZONTAL);
        ((GridData) panel.getLayoutData()).horizontalSpan = horizontalSpan;
        DBPDataSourceContainer container = site.getActiveDataSource();
        authModelId = container.getConnectionConfiguration().getAuthModelId();
        if (CommonUtils.isEmpty(authModelId)) {
            authModelId = getDefaultAuthModelId(container);
        }
        authConfigurator = site.createAuthModelConfigurator(authModelId);
        if (authConfigurator != null) {
            authConfigurator.createControl(panel, null, site::updateButtons);
            return panel;
        }
        UIUtils.createControlLabel(panel, "User name");
        userText = new Text(panel, SWT.BORDER);
        userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.createControlLabel(panel, "Password");
        passwordText = new Text(panel, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return panel;
    }

    /** Complete while the auth model's panel is. */
    @Override
    public boolean isComplete() {
        return super.isComplete() && (authConfigurator == null || authConfigurator.isComplete());
    }

    @Override
    public void loadSettings() {
        super.loadSettings();
        if (authConfigurator != null) {
            authConfigurator.loadSettings(site.getActiveDataSource());
        }
        if (userText != null) {
            DBPConnectionConfiguration configuration = site.getActiveDataSource().getConnectionConfiguration();
            userText.setText(CommonUtils.toString(configuration.getUserName()));
            passwordText.setText(CommonUtils.toString(configuration.getUserPassword()));
        }
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        if (authModelId != null) {
            dataSource.getConnectionConfiguration().setAuthModelId(authModelId);
        }
        if (authConfigurator != null) {
            authConfigurator.saveSettings(dataSource);
        }
        if (userText != null) {
            DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
            configuration.setUserName(userText.getText());
            configuration.setUserPassword(passwordText.getText());
        }
        super.saveSettings(dataSource);
    }
}
