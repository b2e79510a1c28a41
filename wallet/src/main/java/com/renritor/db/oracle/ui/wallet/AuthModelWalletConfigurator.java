/*
 * Builds and binds the settings panel for an auth model: a label and a folder-picker text field
 * whose value round-trips through the data source's "oracle.wallet.dir" auth property. The text
 * field is created in createControl and is then read by loadSettings and written from by
 * saveSettings, so the control must exist before either runs.
 */
package com.renritor.db.oracle.ui.wallet;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFolder;
import org.jkiss.utils.CommonUtils;

public class AuthModelWalletConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    /**
     * Null until createControl runs; it is the only state shared by the load and save methods.
     */
    private TextWithOpenFolder walletFolder;

    public AuthModelWalletConfigurator() {
    }

    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        UIUtils.createLabel(parent, AuthModelWalletMessages.model_wallet_folder);
        walletFolder = new TextWithOpenFolder(parent, AuthModelWalletMessages.model_wallet_folder);
        walletFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        walletFolder.setToolTipText(AuthModelWalletMessages.model_wallet_folder_help);
    }

    /**
     * The folder is optional.
     */
    public boolean isComplete() {
        return true;
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // notEmpty turns an unset property into an empty string, so the field shows blank instead
        // of receiving null.
        walletFolder.setText(CommonUtils.notEmpty(configuration.getAuthProperty("oracle.wallet.dir")));
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        Map<String, String> props = new LinkedHashMap<>();
        // The text is stored as typed, so a blank field saves an empty string rather than omitting
        // the key.
        props.put("oracle.wallet.dir", walletFolder.getText());
        configuration.setAuthProperties(props);
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {
    }
}
