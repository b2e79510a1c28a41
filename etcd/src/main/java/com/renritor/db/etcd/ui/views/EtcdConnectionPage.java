/*
 * Connection settings page for an etcd data source. The user picks either a single URL or a host
 * and port, and also sets a connect timeout and the base page's authentication fields. The radio
 * choice shows one group and hides the other, and isComplete checks only the group in use.
 * loadSettings copies the stored configuration into the widgets and then arms the text listeners,
 * saveSettings writes the widgets back, and saveConnectionURL keeps a typed URL only in URL mode.
 * The page also contributes an EtcdKeysConfigPage as an extra dialog page.
 */
package com.renritor.db.etcd.ui.views;

import com.renritor.db.etcd.ui.EtcdResources;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.utils.CommonUtils;

public class EtcdConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

    private Composite settingsGroup;
    private Composite urlGroup;
    private Composite addrGroup;
    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text connectTimeoutText;
    private Button typeManualRadio;
    private Button typeURLRadio;

    /**
     * Stays false until loadSettings has filled the widgets, so the setText calls made there do
     * not trigger button updates on a half-loaded page.
     */
    private boolean activated;

    @Override
    public void createControl(Composite composite) {
        Composite group = UIUtils.createComposite(composite, 1);
        group.setLayoutData(new GridData(GridData.FILL_BOTH));
        createGeneralTab(group);
        createDriverPanel(group);
        setControl(group);
    }

    private void createGeneralTab(Composite parent) {
        settingsGroup = new Composite(parent, SWT.NONE);
        settingsGroup.setLayout(new GridLayout(1, false));
        settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite serverGroup = UIUtils.createTitledComposite(settingsGroup, EtcdResources.connection_page_group_server, 1, GridData.FILL_HORIZONTAL);

        Composite typeComposite = UIUtils.createComposite(serverGroup, 3);
        UIUtils.createControlLabel(typeComposite, EtcdResources.connection_page_label_connection_type);
        // Both radios share this listener; each radio's data flag says whether it selects URL
        // mode, so Boolean.TRUE means show the URL group.
        SelectionListener typeSwitcher = SelectionListener.widgetSelectedAdapter(e -> showTypeControls(Boolean.TRUE.equals(e.widget.getData())));
        typeManualRadio = UIUtils.createRadioButton(typeComposite, EtcdResources.connection_page_label_connection_type_manual, false, typeSwitcher);
        typeManualRadio.setData(false);
        // URL mode is selected when the widgets are built; loadSettings later sets the radios from
        // the stored configuration type.
        typeURLRadio = UIUtils.createRadioButton(typeComposite, EtcdResources.connection_page_label_connection_type_url, true, typeSwitcher);
        typeURLRadio.setData(true);

        urlGroup = UIUtils.createComposite(serverGroup, 2);
        urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlText = UIUtils.createLabelText(urlGroup, EtcdResources.connection_page_label_text_url, "");
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Any edit re-checks completeness, which enables or disables the wizard buttons, but only
        // after loading has finished.
        ModifyListener textListener = e -> {
            if (activated) {
                site.updateButtons();
            }
        };
        urlText.addModifyListener(textListener);
        UIUtils.createEmptyLabel(urlGroup, 1, 1);
        UIUtils.createLabel(urlGroup, EtcdResources.connection_page_description_url);

        addrGroup = UIUtils.createComposite(serverGroup, 4);
        addrGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        hostText = UIUtils.createLabelText(addrGroup, EtcdResources.connection_page_group_host, "");
        var gd = new GridData(GridData.FILL_HORIZONTAL);
        hostText.setLayoutData(gd);
        UIUtils.setDefaultTextControlWidthHint(hostText);
        hostText.addModifyListener(textListener);

        portText = UIUtils.createLabelText(addrGroup, EtcdResources.connection_page_label_text_port, "");
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = UIUtils.getFontHeight(portText.getFont()) * 8;
        portText.setLayoutData(gd);
        // Limits the port field to integer input, the same check the timeout field uses below.
        portText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
        portText.addModifyListener(textListener);

        UIUtils.createEmptyLabel(addrGroup, 2, 1);

        // The base page's authentication panel sits between the server group and the connection
        // settings group.
        createAuthPanel(settingsGroup, 1);

        Composite connectionSettingsGroup = UIUtils.createTitledComposite(settingsGroup, EtcdResources.connection_page_group_connection_settings, 2, GridData.FILL_HORIZONTAL);

        connectTimeoutText = UIUtils.createLabelText(
            connectionSettingsGroup, EtcdResources.connection_page_label_text_connect_timeout,
            String.valueOf(10000));
        connectTimeoutText.setToolTipText(EtcdResources.connection_page_label_text_connect_timeout_tip);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = UIUtils.getFontHeight(connectTimeoutText.getFont()) * 10;
        connectTimeoutText.setLayoutData(gd);
        connectTimeoutText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
        connectTimeoutText.addModifyListener(textListener);
    }

    /**
     * Shows the URL group or the host and port group, never both, and re-lays out the whole
     * settings tree so the hidden group's space is reclaimed. It then refreshes the buttons, since
     * completeness depends on the mode.
     */
    private void showTypeControls(boolean showURL) {
        UIUtils.setControlVisible(urlGroup, showURL);
        UIUtils.setControlVisible(addrGroup, !showURL);
        settingsGroup.layout(true, true);
        site.updateButtons();
    }

    @Override
    public boolean isComplete() {
        boolean connectionComplete;
        // typeURLRadio is null if the controls were never created, and then the host and port rule
        // applies. Example: manual mode with host localhost and an empty port is incomplete.
        if (typeURLRadio != null && typeURLRadio.getSelection()) {
            connectionComplete = !CommonUtils.isEmpty(urlText.getText());
        } else {
            connectionComplete = !CommonUtils.isEmpty(hostText.getText())
                && !CommonUtils.isEmpty(portText.getText());
        }
        return super.isComplete() && connectionComplete;
    }

    @Override
    public void loadSettings() {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();
        if (urlText != null) {
            urlText.setText(CommonUtils.notEmpty(connectionInfo.getUrl()));
        }

        // An empty stored host is shown as localhost.
        String hostName = CommonUtils.isEmpty(connectionInfo.getHostName()) ? "localhost" : connectionInfo.getHostName();
        hostText.setText(hostName);
        // An empty stored port falls back to the driver's default port, and to an empty string if
        // the driver has none.
        String hostPort = connectionInfo.getHostPort();
        if (CommonUtils.isEmpty(hostPort)) {
            hostPort = CommonUtils.notEmpty(site.getDriver().getDefaultPort());
        }
        if (CommonUtils.isEmpty(hostPort)) {
            hostPort = site.getDriver().getDefaultPort() != null ? site.getDriver().getDefaultPort() : "";
        }
        portText.setText(hostPort);

        {
            // saveSettings writes this provider property, so the key string must stay identical in
            // both places.
            String timeout = connectionInfo.getProviderProperty("@dbeaver-etcd.timeout.connect");
            if (CommonUtils.isEmpty(timeout)) {
                timeout = String.valueOf(10000);
            }
            connectTimeoutText.setText(timeout);
        }

        super.loadSettings();

        // Armed only now, after every setText above, so those programmatic edits caused no button
        // updates; showTypeControls below then refreshes the buttons once.
        activated = true;

        // Any stored type other than URL, including manual, opens in host and port mode.
        final boolean showURL = (connectionInfo.getConfigurationType() == DBPDriverConfigurationType.URL);
        if (typeURLRadio != null) typeURLRadio.setSelection(showURL);
        if (typeManualRadio != null) typeManualRadio.setSelection(!showURL);
        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        // Host, port and timeout are saved trimmed in both modes, so switching to manual later
        // finds the previous values.
        connectionInfo.setHostName(hostText.getText().trim());
        connectionInfo.setHostPort(portText.getText().trim());
        connectionInfo.setProviderProperty("@dbeaver-etcd.timeout.connect", connectTimeoutText.getText().trim());

        if (typeURLRadio != null) {
            // If the radios were never created, the stored type is left unchanged.
            connectionInfo.setConfigurationType(typeURLRadio.getSelection() ? DBPDriverConfigurationType.URL : DBPDriverConfigurationType.MANUAL);
        }
        super.saveSettings(dataSource);
    }

    @Override
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
        if (typeURLRadio != null && typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText().trim());
        } else {
            super.saveConnectionURL(connectionInfo);
        }
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Both flags are ignored; each call returns a fresh EtcdKeysConfigPage as the only extra
        // page.
        return new IDialogPage[]{
            new EtcdKeysConfigPage()
        };
    }
}
