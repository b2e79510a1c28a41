// Stand-in for the host platform: the base of a connection page, with its site and driver panel.
package org.jkiss.dbeaver.ui.dialogs.connection;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public abstract class ConnectionPageAbstract extends WizardPage {

    protected IConnectionPageSite site;
    private Label driverLabel;

    protected ConnectionPageAbstract() {
        super("connection");
    }

    public void setSite(IConnectionPageSite site) {
        this.site = site;
    }

    public IConnectionPageSite getSite() {
        return site;
    }

    /** A row that names the connection's driver. */
    protected Composite createDriverPanel(Composite parent) {
        Composite panel = UIUtils.createComposite(parent, 1);
        panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        driverLabel = new Label(panel, SWT.NONE);
        driverLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return panel;
    }

    /** The controls that pick the driver standing in for the connection's own. */
    protected Control createDriverSubstitutionControls(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText("Driver: " + CommonUtils.toString(site.getActiveDataSource().getDriver().getDriverClassName()));
        return label;
    }

    public boolean isComplete() {
        return true;
    }

    public void loadSettings() {
        if (driverLabel != null) {
            DBPDriver driver = site.getActiveDataSource().getDriver();
            driverLabel.setText("Driver: " + CommonUtils.toString(driver == null ? null : driver.getDriverClassName()));
        }
    }

    public void saveSettings(DBPDataSourceContainer dataSource) {
        saveConnectionURL(dataSource.getConnectionConfiguration());
    }

    /** Saves the URL a page shows; the URL is kept as it is where the page shows none. */
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
    }
}
