/*
 * Builds the FerretDB connection page, where the address is given either as one URL or as host,
 * port and database, chosen by two radio buttons. createControl builds the outer group first,
 * because the address controls, the inherited auth panel and the driver panel are all placed
 * inside it. loadSettings fills in defaults and picks URL mode whenever a URL is saved.
 * saveSettings stores host, port, database and the configuration type, while saveConnectionURL
 * keeps the URL only in URL mode. Text edits and mode switches refresh the dialog buttons.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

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

/**
 * FerretDB connection page
 */
public class FerretDBConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

    /**
     * Shared by every address field, so each edit asks the dialog site to refresh its buttons.
     */
    private final ModifyListener textListener = e -> site.updateButtons();

    /**
     * Outer container; the address, auth and driver panels and the relayout in showTypeControls
     * all use it, so it must be created first.
     */
    private Composite settingsGroup;
    private Composite urlGroup;
    private Composite seedsGroup;
    private Button typeManualRadio;
    private Text urlText;
    private Text hostText;
    private Text portText;
    private Text databaseNameText;

    private Button typeURLRadio;

    public FerretDBConnectionPage() {
    }

    @Override
    public void createControl(Composite parent) {
        createSettingsGroup(parent);
        createAddressGroup();
        createAuthPanel(settingsGroup, 1);
        createDriverPanel(settingsGroup);
        setControl(settingsGroup);
    }

    @Override
    public boolean isComplete() {
        // Manual mode needs a non-blank host and port but allows a blank database; URL mode checks
        // only the URL text.
        if (typeManualRadio.getSelection()) {
            return !CommonUtils.isEmptyTrimmed(hostText.getText())
                && !CommonUtils.isEmptyTrimmed(portText.getText());
        } else {
            return !CommonUtils.isEmptyTrimmed(urlText.getText());
        }
    }

    @Override
    public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
        // Returns a new driver properties page on every call, whatever the flags are.
        return new IDialogPage[]{
                new DriverPropertiesDialogPage(this)
        };

    }

    @Override
    public void loadSettings() {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

        // An empty saved host means both host and port come from defaults, localhost and the
        // driver's port, even if a port was saved. A saved host keeps its saved port, and an empty
        // port then falls through to 27017 below.
        if (hostText != null) {
            String defHost, defPort;
            if (CommonUtils.isEmpty(connectionInfo.getHostName())) {
                defHost = "localhost";
                defPort = site.getDriver().getDefaultPort();
            } else {
                defHost = connectionInfo.getHostName();
                defPort = connectionInfo.getHostPort();
            }
            if (CommonUtils.isEmpty(defPort)) {
                // default MongoDB port
                defPort = String.valueOf(27017);
            }
            hostText.setText(defHost);
            portText.setText(defPort);
        }

        // An empty saved database name is shown as local.
        if (CommonUtils.isEmpty(connectionInfo.getDatabaseName())) {
            databaseNameText.setText("local");
        } else {
            databaseNameText.setText(connectionInfo.getDatabaseName());
        }

        super.loadSettings();

        String url = connectionInfo.getUrl();
        // Any non-empty saved URL selects URL mode; an empty one selects manual mode, with the
        // fields filled in above.
        boolean showURL = !CommonUtils.isEmpty(url);
        if (urlText != null && showURL) {
            urlText.setText(url);
        }

        typeURLRadio.setSelection(showURL);
        typeManualRadio.setSelection(!showURL);
        // Setting radio selections in code sends no selection event, so visibility is synced here
        // directly.
        showTypeControls(showURL);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        // Host, port and database are saved from the manual fields even in URL mode, with
        // surrounding spaces trimmed.
        connectionInfo.setHostName(hostText.getText().trim());
        connectionInfo.setHostPort(portText.getText().trim());
        connectionInfo.setDatabaseName(databaseNameText.getText().trim());

        if (typeURLRadio.getSelection()) {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.URL);
        } else {
            connectionInfo.setConfigurationType(DBPDriverConfigurationType.MANUAL);
        }

        super.saveSettings(dataSource);
    }

    @Override
    protected void saveConnectionURL(DBPConnectionConfiguration connectionInfo) {
        // Clearing the URL in manual mode matters because loadSettings picks URL mode for any
        // non-empty URL.
        if (typeURLRadio.getSelection()) {
            connectionInfo.setUrl(urlText.getText().trim());
        } else {
            connectionInfo.setUrl("");
        }
    }

    @Override
    protected String getDefaultAuthModelId(DBPDataSourceContainer dataSource) {
        return "ferretdb_default";
    }

    private void createSettingsGroup(Composite parent) {
        settingsGroup = new Composite(parent, SWT.NONE);
        // One column, so the address, auth and driver panels stack vertically inside a 10-pixel
        // margin.
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;

        settingsGroup.setLayout(gl);
        GridData gd = new GridData(GridData.FILL_BOTH);
        settingsGroup.setLayoutData(gd);
    }

    private void createAddressGroup() {
        Composite addressGroup = UIUtils.createTitledComposite(settingsGroup, MongoDBMessages.connection_page_group_address, 1, GridData.FILL_HORIZONTAL);

        createAddressType(addressGroup);

        createURLGroup(addressGroup);

        createSeedsGroup(addressGroup);
    }

    private void createAddressType(Composite addressGroup) {
        Composite typeComposite = UIUtils.createComposite(addressGroup, 3);

        UIUtils.createControlLabel(typeComposite, "Type");

        // Both radios share this listener, which reads the showURL flag from the clicked widget's
        // data as a Boolean.
        SelectionListener typeSwitcher = SelectionListener.widgetSelectedAdapter(e -> showTypeControls((Boolean) e.widget.getData()));
        typeManualRadio = UIUtils.createRadioButton(typeComposite, "Manual", false, typeSwitcher);
        typeURLRadio = UIUtils.createRadioButton(typeComposite, "URL", true, typeSwitcher);
    }

    private void createURLGroup(Composite parent) {
        urlGroup = UIUtils.createComposite(parent, 2);
        urlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        urlText = UIUtils.createLabelText(urlGroup, "URL", "");
        urlText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(urlText);
        urlText.addModifyListener(textListener);

        // Fills the label column so the hint text lines up under the URL field in the two-column
        // grid.
        UIUtils.createEmptyLabel(urlGroup, 1, 1);
        UIUtils.createLabel(urlGroup, "Do not put user name/password in the URL.\nURL must look like mongodb://parameters or mongodb+srv://parameters");
    }

    private void createSeedsGroup(Composite parent) {
        seedsGroup = UIUtils.createComposite(parent, 2);
        seedsGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        hostText = UIUtils.createLabelText(seedsGroup, "Host", "");
        hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(hostText);
        hostText.addModifyListener(textListener);

        portText = UIUtils.createLabelText(seedsGroup, "Port", "");
        portText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(portText);
        portText.addModifyListener(textListener);

        databaseNameText = UIUtils.createLabelText(seedsGroup, "Database", "");
        databaseNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        UIUtils.setDefaultTextControlWidthHint(databaseNameText);
        databaseNameText.addModifyListener(textListener);
    }


    private void showTypeControls(boolean showURL) {
        UIUtils.setControlVisible(urlGroup, showURL);
        UIUtils.setControlVisible(seedsGroup, !showURL);
        // Lays out all descendants again so the group that is now visible gets its size and
        // position.
        settingsGroup.layout(true, true);
        // isComplete depends on the mode, so the buttons are refreshed after each switch.
        site.updateButtons();
    }


}
