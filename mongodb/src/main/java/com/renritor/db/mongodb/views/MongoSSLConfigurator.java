/*
 * Builds the SSL tab for MongoDB connections by adding three checkboxes to the inherited
 * trust-store panel: skip host name validation, use a self-signed certificate, and force TLS 1.2.
 * Each checkbox maps to one boolean handler property. loadSettings and saveSettings let the
 * superclass handle its own fields first, so createControl must have run before either one.
 * Turning on the self-signed option asks for confirmation and clears the box if the user declines.
 * A credentials-only edit disables all three boxes.
 */
package com.renritor.db.mongodb.views;

import com.renritor.db.mongodb.MongoDBMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.net.SSLConfiguratorTrustStoreUI;

public class MongoSSLConfigurator  extends SSLConfiguratorTrustStoreUI {

    private Button allowInvalidHostName;
    private Button useSelfSignedCertificate;
    private Button forceTLS12;

    @Override
    public void createControl(final Composite parent, Object object, Runnable propertyChangeListener) {
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        GridData gd = new GridData(GridData.FILL_BOTH);
        // The panel keeps at least 200 pixels of height while filling the space it is given.
        gd.minimumHeight = 200;
        composite.setLayoutData(gd);

        // The hint and the trust-store group come before the certificate group, which fixes their
        // order in the single-column layout.
        createSSLConfigHint(composite, true, 1);

        createTrustStoreConfigGroup(composite);


        Composite certGroup = UIUtils.createTitledComposite(composite, MongoDBMessages.connection_page_ssl_legend_settings, 1, GridData.FILL_HORIZONTAL);

        allowInvalidHostName = UIUtils.createCheckbox(certGroup, MongoDBMessages.connection_page_ssl_settings_checkbox_skip_hostname_validation, "", false, 1);

        useSelfSignedCertificate = UIUtils.createCheckbox(certGroup, MongoDBMessages.connection_page_ssl_settings_checkbox_use_self_signed_certificate, "", false, 1);
        useSelfSignedCertificate.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> {
            // Confirmation is asked only when the box becomes checked; unchecking it needs no
            // answer.
            if (useSelfSignedCertificate.getSelection()) {
                // Confirm
                if (!UIUtils.confirmAction(parent.getShell(),
                    MongoDBMessages.connection_page_ssl_settings_checkbox_use_self_signed_certificate_title,
                    MongoDBMessages.connection_page_ssl_settings_checkbox_use_self_signed_certificate_text,
                    DBIcon.STATUS_WARNING))
                {
                    // A declined confirmation reverts the box by code, so the setting stays off.
                    useSelfSignedCertificate.setSelection(false);
                }
            }
        }));
        forceTLS12 = UIUtils.createCheckbox(certGroup, "Force TLS 1.2",
            "Some MongoDB servers (e.g. Atlas) require TLS 1.2."
                + "\nEnable this option if SSL connection fails with SSL handshake error.", false, 1);

        // In a credentials-only edit, the three options stay visible with their loaded values, but
        // they cannot be changed.
        if (getEditIntention() == DBPConnectionEditIntention.CREDENTIALS_ONLY) {
            allowInvalidHostName.setEnabled(false);
            useSelfSignedCertificate.setEnabled(false);
            forceTLS12.setEnabled(false);
        }
    }

    @Override
    protected boolean useCACertificate() {
        return true;
    }

    @Override
    public void loadSettings(@NotNull DBWHandlerConfiguration configuration) {
        super.loadSettings(configuration);

        // A missing property is read through getBooleanProperty, and the box is set to whatever
        // that returns.
        allowInvalidHostName.setSelection(configuration.getBooleanProperty("sslInvalidHostNameAllowed"));
        useSelfSignedCertificate.setSelection(configuration.getBooleanProperty("ssl.self-signed-cert"));
        forceTLS12.setSelection(configuration.getBooleanProperty("ssl.forceTls12"));
    }

    @Override
    public void saveSettings(@NotNull DBWHandlerConfiguration configuration) {
        super.saveSettings(configuration);
        // Each box is written as a boolean under the same key that loadSettings reads, so a save
        // and a reload round-trip the same state.
        configuration.setProperty("sslInvalidHostNameAllowed", allowInvalidHostName.getSelection());
        configuration.setProperty("ssl.self-signed-cert", useSelfSignedCertificate.getSelection());
        configuration.setProperty("ssl.forceTls12", forceTLS12.getSelection());
    }

}
