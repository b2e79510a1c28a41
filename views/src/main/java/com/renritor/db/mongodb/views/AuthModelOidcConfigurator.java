/*
 * Builds an SWT form for the OIDC authentication settings of a MongoDB connection and moves them
 * to and from provider properties on the connection configuration. createControl must run first,
 * because loadSettings, saveSettings, resetSettings and isComplete all use the widget fields it
 * assigns. One checkbox picks the service callback flow when checked and the human callback flow
 * when unchecked. updateFieldVisibility shows the client secret only for the service flow and the
 * callback port only for the human flow. saveSettings derives authMechanism from that same
 * checkbox.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class AuthModelOidcConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    private Text userText;
    private Combo providerCombo;
    private Text issuerText;
    private Text clientIdText;
    private Text clientSecretText;
    /**
     * The label is stored so the secret row can be hidden as a whole, label and text together;
     * callbackPortLabel serves the same role for the port row.
     */
    private Label clientSecretLabel;
    private Text audienceText;
    private Text scopesText;
    private Text callbackPortText;
    private Label callbackPortLabel;
    private Text sourceText;
    /**
     * Checked means the service callback flow and unchecked means the human callback flow; every
     * read of it in this class negates it in that way.
     */
    private Button serviceCallbackCheckbox;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        sourceText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_label_text_source, "", SWT.BORDER);
        sourceText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_source);
        sourceText.setToolTipText(MongoDBMessages.connection_page_tool_tip_text_user_source_database);

        userText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_label_text_user, "", SWT.BORDER);
        userText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_user);

        providerCombo = UIUtils.createLabelCombo(parent, MongoDBMessages.connection_page_oidc_provider, SWT.DROP_DOWN | SWT.READ_ONLY);
        getSupportedProviders().forEach(providerCombo::add);
        providerCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        providerCombo.setToolTipText(MongoDBMessages.connection_page_oidc_tip_provider);

        issuerText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_oidc_issuer, "", SWT.BORDER);
        issuerText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_issuer);
        issuerText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_issuer);

        clientIdText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_oidc_client_id, "", SWT.BORDER);
        clientIdText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_client_id);
        clientIdText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_client_id);

        audienceText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_oidc_audience, "", SWT.BORDER);
        audienceText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_audience);
        audienceText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_audience);

        scopesText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_oidc_scopes, "", SWT.BORDER);
        scopesText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_scopes);
        scopesText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_scopes);

        serviceCallbackCheckbox = UIUtils.createCheckbox(parent, MongoDBMessages.connection_page_oidc_service, MongoDBMessages.connection_page_oidc_tip_service, true, 2);
        // A toggle first fixes which rows are shown, then notifies the owner so it can re-check
        // the page.
        serviceCallbackCheckbox.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            updateFieldVisibility();
            propertyChangeListener.run();
        }));

        callbackPortLabel = UIUtils.createControlLabel(parent, MongoDBMessages.connection_page_oidc_callback_port);
        // Created without createLabelText so its label lands in callbackPortLabel, which lets
        // setWidgetVisible hide both.
        callbackPortText = new Text(parent, SWT.BORDER);
        callbackPortText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        callbackPortText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_callback_port);
        callbackPortText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_callback_port);

        clientSecretLabel = UIUtils.createControlLabel(parent, MongoDBMessages.connection_page_oidc_client_secret);
        clientSecretText = new Text(parent, SWT.BORDER | SWT.PASSWORD);
        clientSecretText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        clientSecretText.setMessage(MongoDBMessages.connection_page_oidc_placeholder_client_secret);
        clientSecretText.setToolTipText(MongoDBMessages.connection_page_oidc_tip_client_secret);

        // Sets the initial row visibility from the checkbox's starting state before any settings
        // are loaded.
        updateFieldVisibility();
    }

    @Override
    public void loadSettings(DBPDataSourceContainer container) {
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();

        userText.setText(CommonUtils.notEmpty(configuration.getUserName()));
        String provider = configuration.getProviderProperty("oidcProvider");
        // A missing or empty stored provider falls back to KeyCloak, the only entry added to the
        // combo.
        providerCombo.setText(CommonUtils.isEmpty(provider) ? "KeyCloak" : provider);
        String authSource = configuration.getProviderProperty("authSource");
        // Only a null authSource falls back to the second key. A stored empty string is kept,
        // unlike provider and scopes, where empty also counts as missing. If both keys are null
        // the field shows "admin".
        if (authSource == null) {
            authSource = configuration.getProviderProperty("@dbeaver-auth-source@");
        }
        sourceText.setText(Objects.requireNonNullElse(authSource, "admin"));

        issuerText.setText(CommonUtils.notEmpty(configuration.getProviderProperty("oidcIssuer")));
        clientIdText.setText(CommonUtils.notEmpty(configuration.getProviderProperty("oidcClientId")));
        clientSecretText.setText(CommonUtils.notEmpty(configuration.getProviderProperty("oidcClientSecret")));
        audienceText.setText(CommonUtils.notEmpty(configuration.getProviderProperty("oidcAudience")));
        scopesText.setText(getOrDefault(configuration.getProviderProperty("oidcScopes"), "openid profile email"));
        callbackPortText.setText(CommonUtils.notEmpty(configuration.getProviderProperty("oidcCallbackPort")));
        String humanCallbackRaw = configuration.getProviderProperty("oidcHumanCallback");
        // A missing property means human callback; otherwise Boolean.parseBoolean decides, so
        // "TRUE" means human, while "yes" or "" means service and checks the box.
        boolean humanCallback = humanCallbackRaw == null || Boolean.parseBoolean(humanCallbackRaw);
        serviceCallbackCheckbox.setSelection(!humanCallback);
        // Needed because setSelection does not fire the checkbox's selection listener, so the rows
        // would not otherwise match the loaded mode.
        updateFieldVisibility();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer container) {
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        // Writes only the authSource key, so after a save loadSettings never reaches the second
        // key.
        configuration.setProviderProperty("authSource", sourceText.getText());
        configuration.setUserName(userText.getText());
        // Unchecked box: oidcHumanCallback "true" and authMechanism OIDC_HUMAN_CALLBACK; checked
        // box: "false" and OIDC_CALLBACK.
        boolean humanCallback = !serviceCallbackCheckbox.getSelection();
        configuration.setProviderProperty("oidcHumanCallback", String.valueOf(humanCallback));
        configuration.setProviderProperty(
            "authMechanism",
            humanCallback ? "OIDC_HUMAN_CALLBACK" : "OIDC_CALLBACK"
        );
        configuration.setProviderProperty("oidcProvider", providerCombo.getText());
        configuration.setProviderProperty("oidcIssuer", issuerText.getText());
        configuration.setProviderProperty("oidcClientId", clientIdText.getText());
        // The secret and port are written whichever mode is active, so a hidden field still keeps
        // and saves its value.
        configuration.setProviderProperty("oidcClientSecret", clientSecretText.getText());
        configuration.setProviderProperty("oidcAudience", audienceText.getText());
        configuration.setProviderProperty("oidcScopes", scopesText.getText());
        configuration.setProviderProperty("oidcCallbackPort", callbackPortText.getText());
    }

    @Override
    public void resetSettings(DBPDataSourceContainer container) {
        // sourceText is not cleared here and keeps whatever it held.
        userText.setText("");
        providerCombo.setText("KeyCloak");
        issuerText.setText("");
        clientIdText.setText("");
        clientSecretText.setText("");
        audienceText.setText("");
        scopesText.setText("openid profile email");
        callbackPortText.setText("");
        // Resets to the human callback flow, so the port row shows and the secret row hides.
        serviceCallbackCheckbox.setSelection(false);
        updateFieldVisibility();
    }

    /**
     * Requires only provider, issuer and client id; the secret and port are not checked in either
     * mode.
     */
    public boolean isComplete() {
        return CommonUtils.isNotEmpty(providerCombo.getText())
            && CommonUtils.isNotEmpty(issuerText.getText())
            && CommonUtils.isNotEmpty(clientIdText.getText());
    }

    private void updateFieldVisibility() {
        boolean human = !serviceCallbackCheckbox.getSelection();
        setWidgetVisible(clientSecretLabel, !human);
        setWidgetVisible(clientSecretText, !human);
        setWidgetVisible(callbackPortLabel, human);
        setWidgetVisible(callbackPortText, human);
        // All the rows share one parent; relayout with changed and all set so excluded cells
        // collapse and shown ones regain their space.
        clientSecretLabel.getParent().layout(true, true);
    }

    /**
     * Hiding alone would leave an empty grid cell, so GridData.exclude is set to match. A control
     * whose layout data is not GridData, such as null, gets a new FILL_HORIZONTAL GridData,
     * replacing whatever it had.
     */
    private static void setWidgetVisible(Control control, boolean visible) {
        control.setVisible(visible);
        Object layoutData = control.getLayoutData();
        if (layoutData instanceof GridData gd) {
            gd.exclude = !visible;
        } else {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.exclude = !visible;
            control.setLayoutData(gd);
        }
    }

    /**
     * Feeds the combo's item list in createControl.
     */
    private List<String> getSupportedProviders() {
        return List.of("KeyCloak");
    }

    /**
     * Treats both null and "" as missing; for example a stored empty oidcScopes loads as "openid
     * profile email".
     */
    private static String getOrDefault(String value, String defaultValue) {
        return CommonUtils.isEmpty(value) ? defaultValue : value;
    }
}
