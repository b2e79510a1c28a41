// Stand-in for the host platform: the connection page of generic JDBC drivers: host, port,
// database (or the whole URL), the auth panel and the driver panel.
package org.jkiss.dbeaver.ext.generic.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.utils.CommonUtils;

public class GenericConnectionPage extends ConnectionPageWithAuth {

    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text databaseText;

    @Override
    public void createControl(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        Composite settings = UIUtils.createTitledComposite(composite, "Connection", 2, GridData.FILL_HORIZONTAL);
        urlText = UIUtils.createLabelText(settings, "JDBC URL", "");
        hostText = UIUtils.createLabelText(settings, "Host", "");
        portText = UIUtils.createLabelText(settings, "Port", "");
        databaseText = UIUtils.createLabelText(settings, "Database", "");
        for (Text text : new Text[] {urlText, hostText, portText, databaseText}) {
            text.addListener(SWT.Modify, event -> site.updateButtons());
        }
        createAuthPanel(composite, 1);
        createDriverPanel(composite);
        setControl(composite);
    }

    /** A URL, or else a host. */
    @Override
    public boolean isComplete() {
        return urlText != null && !(urlText.getText().isBlank() && hostText.getText().isBlank());
    }

    @Override
    public void loadSettings() {
        DBPConnectionConfiguration configuration = site.getActiveDataSource().getConnectionConfiguration();
        urlText.setText(CommonUtils.notEmpty(configuration.getUrl()));
        hostText.setText(CommonUtils.notEmpty(configuration.getHostName()));
        portText.setText(CommonUtils.notEmpty(configuration.getHostPort()));
        databaseText.setText(CommonUtils.notEmpty(configuration.getDatabaseName()));
        super.loadSettings();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        configuration.setUrl(urlText.getText().isBlank() ? null : urlText.getText());
        configuration.setHostName(hostText.getText());
        configuration.setHostPort(portText.getText());
        configuration.setDatabaseName(databaseText.getText());
        super.saveSettings(dataSource);
    }
}
