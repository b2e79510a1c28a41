/*
 * Extends the native user and password auth form with a mechanism drop-down and an authentication
 * source database field, both kept as provider properties. loadSettings resolves each value from a
 * primary key, then a second key, then a default, and also splits a combined auth string into
 * user, source and password. saveSettings writes back only the primary keys. The mechanism choice
 * decides which auth fields are shown. Subclasses can swap in their own mechanism list and
 * default.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MGConstants;
import com.renritor.db.mongodb.MGUtils;
import com.renritor.db.mongodb.MongoDBMessages;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;
import org.jkiss.utils.CommonUtils;

/**
 * Auth model configurator
 */
public class AuthModelMongoDBConfigurator extends DatabaseNativeAuthModelConfigurator {

    /**
     * Protected so subclasses can reach it; it is filled in the order of
     * getSupportedAuthMechanisms, so that order fixes the indexes updateAuthFields tests.
     */
    protected Combo mechanismCombo;
    private Text userSourceText;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable propertyChangeListener) {
        mechanismCombo = UIUtils.createLabelCombo(parent, MongoDBMessages.connection_page_label_combo_mechanism, SWT.DROP_DOWN | SWT.READ_ONLY);
        for (String authMechanism : getSupportedAuthMechanisms()) {
            mechanismCombo.add(authMechanism);
        }
        mechanismCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        mechanismCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updateAuthFields()));

        userSourceText = UIUtils.createLabelText(parent, MongoDBMessages.connection_page_label_text_source, "", SWT.BORDER);
        userSourceText.setToolTipText(MongoDBMessages.connection_page_tool_tip_text_user_source_database);
        // The base controls are created after the combo and the source field, so those two come
        // first in the parent layout.
        super.createControl(parent, object, propertyChangeListener);
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        super.loadSettings(dataSource);

        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        if (mechanismCombo != null) {
            String mechanism = configuration.getProviderProperty("authMechanism");
            if (mechanism == null) {
                mechanism = configuration.getProviderProperty("@dbeaver-mongo-cred-mechanism@");
            }
            if (mechanism == null) {
                mechanism = getDefaultAuthMechanism();
            }
            // In a read-only SWT combo, text that matches no item selects nothing, which leaves
            // isComplete false.
            mechanismCombo.setText(mechanism);
        }
        String auth = configuration.getProviderProperty("@dbeaver-auth@0");
        if (auth != null) {
            // Tokens are read by position (0 user, 1 source, 2 password), so the result must have
            // at least three entries.
            String[] authTokens = MGUtils.extractAuthInfo(auth);
            usernameText.setText(authTokens[0]);
            userSourceText.setText(authTokens[1]);
            passwordText.setText(authTokens[2]);
        }
        String authSource = configuration.getProviderProperty("authSource");
        if (authSource == null) {
            authSource = configuration.getProviderProperty("@dbeaver-auth-source@");
        }
        // This runs after the token step, so any source taken from the combined auth string is
        // replaced by authSource, then the second key, or "admin" when both are missing.
        userSourceText.setText(Objects.requireNonNullElse(authSource, "admin"));

        // Setting the combo text in code sends no selection event, so field visibility is synced
        // here directly.
        updateAuthFields();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        super.saveSettings(dataSource);
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();
        // Only the primary keys are written; the fallback keys read in loadSettings stay as they
        // were, and the primary keys win on the next load.
        configuration.setProviderProperty("authMechanism", mechanismCombo.getText());
        configuration.setProviderProperty("authSource", userSourceText.getText());
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {

    }

    @Override
    public boolean isComplete() {
        return mechanismCombo.getSelectionIndex() >= 0 &&
            CommonUtils.isNotEmpty(userSourceText.getText());
    }

    private void updateAuthFields() {
        // Index 0, or no selection (-1), counts as no authentication: user and source are hidden
        // and password is disabled. Any later entry turns them on.
        boolean authEnabled = mechanismCombo.getSelectionIndex() > 0;
        if (usernameText != null) {
            usernameText.setVisible(authEnabled);
        }
        userSourceText.setVisible(authEnabled);
        if (passwordText != null) {
            passwordText.setEnabled(authEnabled);
        }
    }

    protected String getDefaultAuthMechanism() {
        return "NONE";
    }

    protected List<String> getSupportedAuthMechanisms() {
        return MGConstants.SUPPORTED_AUTH_MECHANISMS;
    }
}
