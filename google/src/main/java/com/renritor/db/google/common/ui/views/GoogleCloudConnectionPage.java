/*
 * Builds a connection-settings page for Google Cloud data sources. It has an authentication group
 * (auth type, default-credentials checkbox, key file path), a settings group holding a project
 * combo plus a subclass-supplied database group, and the driver panel. loadSettings copies four
 * provider properties from the active data source into the widgets and only afterwards sets
 * activated, so modify events fired while filling them are ignored. saveSettings writes the widget
 * values back under the same keys. Later edits call site.updateButtons, which re-checks
 * isComplete.
 */
package com.renritor.db.google.common.ui.views;

import com.renritor.db.google.auth.GCAuthType;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.utils.CommonUtils;

public abstract class GoogleCloudConnectionPage extends ConnectionPageAbstract implements IDialogPageProvider
{

    /**
     * Stays false until loadSettings finishes; TextListener checks it so programmatic setText and
     * select calls during loading do not refresh the dialog buttons.
     */
    private boolean activated;
    private ModifyListener textListener;

    private Combo authTypeCombo;
    private TextWithOpenFile authConfigFile;
    private Combo projectText;
    private Button useDefaultCredentials;


    @Override
    public void createControl(Composite composite) {
        Composite group = UIUtils.createComposite(composite, 1);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));

        createAuthGroup(group);
        createSettingsGroup(group);
        createDriverPanel(group);
        setControl(group);
    }

    /**
     * Called from createSettingsGroup, so subclass controls are placed in the two-column Settings
     * group below the Project row.
     */
    protected abstract void createDatabaseGroup(Composite parent);

    private Composite createAuthGroup(Composite parent)
    {
        textListener = new TextListener();

        Composite authGroup = UIUtils.createControlGroup(parent, "Authentication", 2, GridData.FILL_HORIZONTAL, 0);
        UIUtils.createControlLabel(authGroup, "Auth type");
        Composite authSettingsPanel = UIUtils.createComposite(authGroup, 2);
        authTypeCombo = new Combo(authSettingsPanel, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        // Titles are added in enum declaration order, so a combo index equals the GCAuthType
        // ordinal; loadSettings and saveSettings both depend on this mapping.
        for (GCAuthType authType : GCAuthType.values()) {
            authTypeCombo.add(authType.getTitle());
        }

        {
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            authTypeCombo.setLayoutData(gd);
            authTypeCombo.addModifyListener(textListener);
            // Preselecting index 0 makes the first enum constant the default for a new connection
            // and keeps the index check in isComplete satisfied.
            authTypeCombo.select(0);

            useDefaultCredentials = UIUtils.createCheckbox(authSettingsPanel, "Use default credentials", "Use application default credentials.\nThey are available if running in Google Compute Engine. Otherwise, the environment variable GOOGLE_APPLICATION_CREDENTIALS must be defined pointing to a file defining the credentials.", false, 1);
            useDefaultCredentials.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The listener only runs on user clicks, after authConfigFile has been created
                    // below. The path field is disabled while default credentials are used,
                    // because isComplete then no longer requires it.
                    authConfigFile.setEnabled(!useDefaultCredentials.getSelection());
                    saveAndUpdate();
                }
            });
        }

        UIUtils.createControlLabel(authGroup, "Auth key file path");

        authConfigFile = new TextWithOpenFile(authGroup, "Google configuration file path", new String[]{"*", "*.p12", "*.json"});
        {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
            authConfigFile.setLayoutData(gd);
            authConfigFile.getTextControl().addModifyListener(textListener);
        }

        return authGroup;
    }

    private Composite createSettingsGroup(Composite parent)
    {
        Composite settingsGroup = UIUtils.createControlGroup(parent, "Settings", 2, GridData.FILL_HORIZONTAL, 0);

        projectText = UIUtils.createLabelCombo(settingsGroup, "Project", SWT.DROP_DOWN);
        {
            GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            gd.widthHint = 300;
            projectText.setLayoutData(gd);
            projectText.addModifyListener(textListener);
        }

        createDatabaseGroup(settingsGroup);

        return settingsGroup;
    }

    private class TextListener implements ModifyListener {
        @Override
        public void modifyText(ModifyEvent e)
        {
            // Before activation the widgets are being filled from stored settings, so no button
            // refresh is wanted yet.
            if (activated) {
                saveAndUpdate();
            }
        }
    }

    private void updateCredentialsControls() {
    }

    @Override
    public boolean isComplete()
    {
        // Example: project "p1", an auth type selected, checkbox unchecked and an empty file path
        // gives false; checking the box makes it true with no file.
        return !CommonUtils.isEmpty(projectText.getText()) &&
            authTypeCombo.getSelectionIndex() >= 0 &&
            (useDefaultCredentials.getSelection() || !CommonUtils.isEmpty(authConfigFile.getText()));
    }

    @Override
    public void loadSettings()
    {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        String authType = connectionInfo.getProviderProperty("authType");
        if (!CommonUtils.isEmpty(authType)) {
            // A stored name that matches no constant falls back to SERVICE_ACCOUNT; a missing or
            // empty property leaves the default index 0 in place.
            authTypeCombo.select(
                CommonUtils.valueOf(GCAuthType.class, authType, GCAuthType.SERVICE_ACCOUNT).ordinal());
        }
        useDefaultCredentials.setSelection(CommonUtils.toBoolean(connectionInfo.getProviderProperty("useDefaultCredentials")));

        authConfigFile.setText(CommonUtils.toString(connectionInfo.getProviderProperty("credentialsFile")));

        projectText.setText(CommonUtils.toString(connectionInfo.getProviderProperty("projectId")));

        // A programmatic setSelection does not fire the checkbox's selection listener, so the file
        // field's enabled state is synced here directly.
        authConfigFile.setEnabled(!useDefaultCredentials.getSelection());

        super.loadSettings();
        updateCredentialsControls();

        // Set last, so every modify event raised by the setText and select calls above is skipped
        // by TextListener.
        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        // The combo index is turned back into the enum constant by ordinal and stored by name, the
        // form that loadSettings reads with valueOf.
        connectionInfo.setProviderProperty("authType", CommonUtils.fromOrdinal(GCAuthType.class, authTypeCombo.getSelectionIndex()).name());
        connectionInfo.setProviderProperty("useDefaultCredentials", CommonUtils.toString(useDefaultCredentials.getSelection()));
        // Values are trimmed before storing, so surrounding whitespace typed into the fields is
        // not saved.
        connectionInfo.setProviderProperty("credentialsFile", authConfigFile.getText().trim());
        connectionInfo.setProviderProperty("projectId", projectText.getText().trim());

        super.saveSettings(dataSource);
    }

    private void saveAndUpdate()
    {
        // Only asks the dialog site to re-evaluate its buttons; widget values reach the
        // configuration solely through saveSettings.
        site.updateButtons();
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Returns an empty array, so this page adds no extra sub-pages to the connection dialog.
        return new IDialogPage[0];
    }
}
