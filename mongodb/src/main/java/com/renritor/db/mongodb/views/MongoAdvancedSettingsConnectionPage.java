/*
 * Adds an advanced connection page with two on/off options, each saved as the text "true" or
 * "false". One is a provider property and the other an ordinary connection property. The page
 * always reports complete, and createControl loads the saved values itself once the checkboxes
 * exist.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.utils.CommonUtils;

/**
 * Advanced MongoDB connection settings page
 */
public class MongoAdvancedSettingsConnectionPage extends ConnectionPageAbstract {

    /**
     * Mapped to the casualConsistency provider property.
     */
    private Button enableCasualConsistency;
    /**
     * Mapped to the legacyServer property, read with getProperty rather than getProviderProperty,
     * so it lives in a different map from the other flag.
     */
    private Button legacyServerVersion;

    public MongoAdvancedSettingsConnectionPage()
    {
        setTitle(MongoDBMessages.connection_page_advanced_settings_title);
    }

    @Override
    public void createControl(Composite parent) {
        Composite settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // 5-pixel margins around a single column that holds the misc group.
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        settingsGroup.setLayout(layout);
        settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Composite miscGroup = UIUtils.createTitledComposite(settingsGroup, MongoDBMessages.connection_page_group_misc, 2, GridData.FILL_HORIZONTAL);
        enableCasualConsistency = UIUtils.createCheckbox(miscGroup, MongoDBMessages.connection_page_casual_consistency_enable_label, MongoDBMessages.connection_page_casual_consistency_enable_label, false, 2);

        legacyServerVersion = UIUtils.createCheckbox(miscGroup, MongoDBMessages.connection_page_legacy_server_version_label,"Use MongoDB Java client 4.7.2 for servers unsupported by the current client.", false, 2);
        
        setControl(settingsGroup);
        // Called here because both checkboxes exist only after the lines above, and loadSettings
        // dereferences them.
        loadSettings();
    }
    
    
    @Override
    public boolean isComplete() {
        return true;
    }
    
    @Override
    public void loadSettings() {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();
        // Each flag is parsed from the text saveSettings writes with Boolean.toString, so a value
        // stored as "true" comes back checked.
        enableCasualConsistency.setSelection(CommonUtils.toBoolean(connectionInfo.getProviderProperty("casualConsistency")));
        legacyServerVersion.setSelection(CommonUtils.toBoolean(connectionInfo.getProperty("legacyServer")));
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        connectionInfo.setProviderProperty("casualConsistency", Boolean.toString(enableCasualConsistency.getSelection()));
        connectionInfo.setProperty("legacyServer", Boolean.toString(legacyServerVersion.getSelection()));
    }
    
    
}
