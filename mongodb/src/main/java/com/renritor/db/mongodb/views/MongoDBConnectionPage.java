/*
 * Builds the connection page for a MongoDB-style driver, where the server is given either as one
 * URL or as host, port, database and replica set, next to the inherited authentication and driver
 * panels. createControl builds the widgets, then loadSettings fills them from the active data
 * source, sets the activated flag and picks URL or manual mode. isComplete checks only the fields
 * of the chosen mode. saveSettings writes the fields back into the connection configuration, and
 * saveConnectionURL stores a URL only in URL mode. getDialogPages creates the advanced settings
 * page, which saveSettings also saves once that page's control exists.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGUtils;
import com.renritor.db.mongodb.MongoDBMessages;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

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
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

public class MongoDBConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

    private Composite settingsGroup;
    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text databaseNameText;
    private Text replicaSetNameText;
    /**
     * Stays false until loadSettings has filled the fields, so text set by code does not make the
     * shared modify listener call updateButtons on a half-filled page.
     */
    private boolean activated;
    private Button typeManualRadio;
    private Button typeURLRadio;
    private Composite urlGroup;
    private Composite seedsGroup;
    /**
     * Set in createControl and read by getDefaultAuthModelId.
     */
    private String driverId;
    private MongoAdvancedSettingsConnectionPage advancedSettingsPage;

    public MongoDBConnectionPage() {
    }

    @Override
    public void createControl(Composite composite) {
        driverId = getSite().getDriver().getId();
        createGeneralTab(composite);

        setControl(settingsGroup);
    }

    @Override
    protected String getDefaultAuthModelId(DBPDataSourceContainer dataSource) {
        // A driver id of "documentdb" gives "documentdb_default". Any other id, including null
        // before createControl has run, gives "mongodb_default".
        return "documentdb".equals(driverId) ? "documentdb_default" : "mongodb_default";
    }

    private Composite createGeneralTab(Composite parent) {
        // Create settings group
        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);

        // Shared by the URL, host and port fields, so any edit in them re-checks isComplete
        // through the site's buttons, but only after activation.
        final ModifyListener textListener = e -> {
            if (activated) {
                site.updateButtons();
            }
        };

        {
            Composite addressGroup = UIUtils.createTitledComposite(settingsGroup, MongoDBMessages.connection_page_group_address, 1, GridData.FILL_HORIZONTAL);

            Composite typeComposite = UIUtils.createComposite(addressGroup, 3);
            UIUtils.createControlLabel(typeComposite, "Type");
            // Both radio buttons share this listener, which casts the clicked button's widget data
            // to Boolean and passes it as the showURL choice.
            SelectionListener typeSwitcher = SelectionListener.widgetSelectedAdapter(
                e -> showTypeControls((Boolean) e.widget.getData()));
            typeManualRadio = UIUtils.createRadioButton(typeComposite, "Manual", false, typeSwitcher);
            // URL starts selected here, but loadSettings later sets both radios from the stored
            // URL.
            typeURLRadio = UIUtils.createRadioButton(typeComposite, "URL", true, typeSwitcher);

            // URL
            urlGroup = UIUtils.createComposite(addressGroup, 2);
            urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            urlText = UIUtils.createLabelText(urlGroup, "URL", "");
            urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            UIUtils.setDefaultTextControlWidthHint(urlText);
            urlText.addModifyListener(textListener);
            UIUtils.createEmptyLabel(urlGroup, 1, 1);
            // Credentials belong in the auth panel, not in the URL. The note shows the two URL
            // schemes the user may enter.
            UIUtils.createLabel(urlGroup, "Do not put user name/password in the URL.\nURL must look like mongodb://parameters or mongodb+srv://parameters");


            // Seeds
            seedsGroup = UIUtils.createComposite(addressGroup, 4);
            seedsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            hostText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_host, "");
            hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            UIUtils.setDefaultTextControlWidthHint(hostText);
            hostText.addModifyListener(textListener);
            portText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_port, "");
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
            // The port field is ten font heights wide and does not stretch, unlike the host field.
            gd.widthHint = UIUtils.getFontHeight(portText.getFont()) * 10;
            portText.setLayoutData(gd);
            portText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
            portText.addModifyListener(textListener);

            databaseNameText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_database, "");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.grabExcessHorizontalSpace = true;
            gd.widthHint = 270;
            // The seeds grid has four columns (host label, host, port label, port). A label plus a
            // field spanning three fills one whole row.
            gd.horizontalSpan = 3;
            databaseNameText.setLayoutData(gd);

            replicaSetNameText = UIUtils.createLabelText(seedsGroup, MongoDBMessages.connection_page_label_text_replica_set, "");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.grabExcessHorizontalSpace = true;
            gd.widthHint = 270;
            gd.horizontalSpan = 3;
            replicaSetNameText.setLayoutData(gd);
        }
        {
            createAuthPanel(settingsGroup, 1);
        }

        createDriverPanel(settingsGroup);

        return settingsGroup;
    }

    /**
     * Shows one group and hides the other, so both groups never show at once. The layout must be
     * redone because the visibility change frees or takes space. updateButtons is called because
     * completeness depends on the mode.
     */
    private void showTypeControls(boolean showURL) {
        UIUtils.setControlVisible(urlGroup, showURL);
        UIUtils.setControlVisible(seedsGroup, !showURL);
        settingsGroup.layout(true, true);
        site.updateButtons();
    }

    @Override
    public boolean isComplete() {
        // Manual mode needs a non-blank host and port, and URL mode a valid URL.
        // Database and replica set never block completion.
        if (typeManualRadio.getSelection()) {
            // For example, host "db1" with port "" is incomplete, and host "  " counts as blank
            // after trimming.
            return
                !CommonUtils.isEmptyTrimmed(hostText.getText()) &&
                    !CommonUtils.isEmptyTrimmed(portText.getText());
        } else {
            // The URL is trimmed before validation, so surrounding spaces do not fail it.
            return MGUtils.isValidURL(urlText.getText().trim());
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
    }

    @Override
    public void loadSettings() {
        // Load values from new connection info
        final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        String url = connectionInfo.getUrl();
        // A stored URL that fails validation is treated as absent, so the page opens in manual
        // mode with an empty URL field.
        if (url != null && !MGUtils.isValidURL(url)) {
            url = null;
        }

        if (urlText != null && !CommonUtils.isEmpty(url)) {
            urlText.setText(url);
        }

        if (hostText != null) {
            String defHost, defPort;
            // With no stored host, the page offers localhost and the driver's default port. With a
            // stored host, it uses the stored port. If the port is still empty (for example, host
            // "db1" with no port), it falls back to 27017.
            if (CommonUtils.isEmpty(connectionInfo.getHostName())) {
                defHost = "localhost";
                defPort = site.getDriver().getDefaultPort();
            } else {
                defHost = connectionInfo.getHostName();
                defPort = connectionInfo.getHostPort();
            }
            if (CommonUtils.isEmpty(defPort)) {
                defPort = String.valueOf(27017);
            }

            hostText.setText(defHost);
            portText.setText(defPort);
        }
        // An empty stored database name shows as "local".
        if (CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            databaseNameText.setText("local");
        } else {
            databaseNameText.setText(connectionInfo.getDatabaseName());
        }
        String replicaSet = connectionInfo.getProviderProperty("replicaSet");
        // The replica set field is only filled when the property exists, so it otherwise keeps its
        // empty initial text.
        if (replicaSet != null) {
            replicaSetNameText.setText(replicaSet);
        }

        // activated is set only after the superclass has loaded its settings, so its field updates
        // do not trigger updateButtons either.
        super.loadSettings();

        activated = true;

        boolean showURL = !CommonUtils.isEmpty(url);
        // Both radios are set, because in SWT setSelection on one radio button does not clear the
        // other.
        typeURLRadio.setSelection(showURL);
        typeManualRadio.setSelection(!showURL);
        // Runs after activation, so the updateButtons call inside it takes effect for the loaded
        // values.
        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        final DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

        Map<String, String> providerProperties = connectionInfo.getProviderProperties();
        // Clears every provider property whose key starts with "seed" or "@dbeaver-auth@" before
        // saving. Removal goes through the iterator so the map can be changed while it is being
        // walked.
        for (Iterator<Map.Entry<String, String>> prop = providerProperties.entrySet().iterator(); prop.hasNext();) {
            String propName = prop.next().getKey();
            if (propName.startsWith("seed") || propName.startsWith("@dbeaver-auth@")) {
                prop.remove();
            }
        }
        // Host, port and database are saved in both modes, trimmed. The replica set is saved as
        // typed, without trimming.
        connectionInfo.setHostName(hostText.getText().trim());
        connectionInfo.setHostPort(portText.getText().trim());
        connectionInfo.setDatabaseName(databaseNameText.getText().trim());
        connectionInfo.setProviderProperty("replicaSet", replicaSetNameText.getText());
        if (typeURLRadio.getSelection()) {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.URL);
        } else {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.MANUAL);
        }

        super.saveSettings(dataSource);

        // The advanced page is saved only when getDialogPages has created it and its control has
        // been built.
        if (this.advancedSettingsPage != null && this.advancedSettingsPage.getControl() != null) {
            this.advancedSettingsPage.saveSettings(dataSource);
        }
    }

    /**
     * URL mode stores the trimmed URL text. Manual mode stores an empty string, so no earlier URL
     * remains.
     */
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
        if (typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText().trim());
        } else {
            connectionInfo.setUrl("");
        }

    }

    // //////////////////////////////////////////////////////////////////////////
    // Dialog pages

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Each call makes a new advanced page and replaces the stored reference, so saveSettings
        // sees only the latest page. Both flags are ignored.
        this.advancedSettingsPage = new MongoAdvancedSettingsConnectionPage();
        // Create pages
        return new IDialogPage[]{
            this.advancedSettingsPage,
            new DriverPropertiesDialogPage(this)
        };
    }

}
