/*
 * Builds the connection wizard page as one column, with the authentication section above the
 * driver panel, and supplies the driver properties page as its only extra page. On save it stores
 * a fixed URL taken from the driver's sample URL and marks the configuration as URL-based. New
 * connections default to the Google Sheets OAuth model.
 */
package com.renritor.db.googlesheets.ui;

import com.renritor.db.googlesheets.auth.GoogleSheetsOAuthModel;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;

/**
 * Wizard page hosting the Google Sheets connection: the authentication section
 * on top, followed by the driver panel, with driver properties as an extra page.
 */
public class GoogleSheetsConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

    /**
     * Created once, with this page as owner, so every call to getDialogPages returns the same
     * instance.
     */
    private final DriverPropertiesDialogPage driverProperties = new DriverPropertiesDialogPage(this);

    @Override
    public void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, false));
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The auth section is added first so it sits above the driver panel in the single-column
        // grid.
        createAuthPanel(panel, 1);
        createDriverPanel(panel);
        setControl(panel);
    }

    @Override
    protected void saveConnectionURL(DBPConnectionConfiguration configuration) {
        // The connection URL is fixed: the driver's sample URL.
        configuration.setUrl(site.getDriver().getSampleURL());
        // Marks the configuration as URL-based, so the fixed URL set above is what it carries.
        configuration.setConfigurationType(DBPDriverConfigurationType.URL);
    }

    @Override
    protected String getDefaultAuthModelId(DBPDataSourceContainer dataSource) {
        return GoogleSheetsOAuthModel.ID;
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Both flags are ignored, and the driver properties page is returned in every case.
        return new IDialogPage[] { driverProperties };
    }
}
