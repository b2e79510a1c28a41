// Stand-in for the host platform: the base of an SSL settings panel, with the certificate it trusts.
package org.jkiss.dbeaver.ui.dialogs.net;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.registry.configurator.DBPConnectionEditIntention;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.utils.CommonUtils;

public abstract class SSLConfiguratorTrustStoreUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

    /** The CA certificate file (useCACertificate()) or else the trust store file. */
    public static final String PROP_CA_CERT = "ssl.ca.cert";
    public static final String PROP_TRUST_STORE = "ssl.truststore";

    private DBPConnectionEditIntention editIntention = DBPConnectionEditIntention.DEFAULT;
    private TextWithOpenFile trustFile;

    protected boolean useCACertificate() {
        return false;
    }

    protected void createSSLConfigHint(Composite parent, boolean sslRequired, int horizontalSpan) {
        Label hint = new Label(parent, SWT.WRAP);
        hint.setText(sslRequired ? "The connection uses SSL when this handler is enabled." : "SSL is optional.");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = horizontalSpan;
        hint.setLayoutData(gd);
    }

    protected void createTrustStoreConfigGroup(Composite parent) {
        Composite group = UIUtils.createTitledComposite(parent, "Certificates", 2, GridData.FILL_HORIZONTAL);
        UIUtils.createControlLabel(group, useCACertificate() ? "CA certificate" : "Trust store");
        trustFile = new TextWithOpenFile(group, "Certificate file", new String[] {"*"});
        trustFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

    public DBPConnectionEditIntention getEditIntention() {
        return editIntention;
    }

    public void setEditIntention(DBPConnectionEditIntention editIntention) {
        this.editIntention = editIntention;
    }

    private String trustProperty() {
        return useCACertificate() ? PROP_CA_CERT : PROP_TRUST_STORE;
    }

    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        if (trustFile != null) {
            trustFile.setText(CommonUtils.notEmpty(configuration.getStringProperty(trustProperty())));
        }
    }

    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        if (trustFile != null) {
            configuration.setProperty(trustProperty(), trustFile.getText().trim());
        }
    }

    @Override
    public void resetSettings(DBWHandlerConfiguration configuration) {
        if (trustFile != null) {
            trustFile.setText("");
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }
}
