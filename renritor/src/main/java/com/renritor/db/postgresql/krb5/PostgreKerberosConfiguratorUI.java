/*
 * Builds the Kerberos settings page and moves its values to and from a handler configuration.
 * createControl must run first, because loadSettings and saveSettings use the widget fields it
 * creates. loadSettings fills the widgets and then calls updateKerberosSettingsVisibility, which
 * the kinit, keytab and krb5.conf checkboxes also call on every click to enable or disable the
 * fields that depend on them. saveSettings writes every field back under the KerberosConstants
 * keys, whatever its enabled state.
 */
package com.renritor.db.postgresql.krb5;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.TextWithOpenFile;
import org.jkiss.utils.CommonUtils;

public class PostgreKerberosConfiguratorUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

    private static final Log log = Log.getLog(PostgreKerberosConfiguratorUI.class);

    /**
     * All widget fields stay null until createControl runs.
     */
    private Text realmText;
    private Text kdcServerText;
    private TextWithOpenFile keytabText;
    private Button kinitCheckbox;
    private Button keytabCheckbox;
    private Button krb5ConfCheckbox;
    private TextWithOpenFile krb5ConfText;
    private Button krb5DebugCheckbox;
    private Button krb5KDCOverTCPCheckbox;

    /**
     * Lays out one two-column group in this row order: kinit, realm, KDC server, keytab,
     * krb5.conf, debug and KDC over TCP. Every widget starts enabled and unchecked, and enablement
     * follows the checkboxes only once loadSettings or a click calls
     * updateKerberosSettingsVisibility.
     */
    @Override
    public void createControl(Composite parent, Object object, Runnable propertyChangeListener) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout(1, false));

        // Two-column grid. Each checkbox is followed by its path field or an empty label so the next
        // row starts in the first column again.
        Group kerberosGroup = UIUtils.createControlGroup(composite, KerberosResources.model_kerberos_group_settings,
            2, GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING, SWT.DEFAULT);

        kinitCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
        kinitCheckbox.setText(KerberosResources.model_kerberos_use_kinit);
        kinitCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Only this checkbox and the keytab and krb5.conf checkboxes refresh enablement; the debug
        // and TCP checkboxes have no listener because no field depends on them.
        kinitCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });
        Label kinitCheckboxLabel = UIUtils.createLabel(kerberosGroup, "");
        kinitCheckboxLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        // Each call adds a label and a text field, filling both columns of one row.
        realmText = UIUtils.createLabelText(kerberosGroup, KerberosResources.model_kerberos_realm, null, SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));
        kdcServerText = UIUtils.createLabelText(kerberosGroup, KerberosResources.model_kerberos_kdc_server, null, SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));

        keytabCheckbox = UIUtils.createCheckbox(kerberosGroup,false);
        keytabCheckbox.setText(KerberosResources.model_kerberos_use_keytab);
        keytabCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        keytabCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });
        // The title is only the file dialog's title. Only the path is read back on save.
        keytabText = new TextWithOpenFile(kerberosGroup, KerberosResources.model_kerberos_keytab_path, new String[]{"*.*"});
        keytabText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        krb5ConfCheckbox = UIUtils.createCheckbox(kerberosGroup,false);
        krb5ConfCheckbox.setText(KerberosResources.model_kerberos_krb5_conf);
        krb5ConfCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        krb5ConfCheckbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateKerberosSettingsVisibility();
            }
        });

        // The filter list lets the file dialog offer all files, .conf files or .ini files.
        krb5ConfText = new TextWithOpenFile(kerberosGroup, KerberosResources.model_kerberos_krb5_conf_path, new String[]{"*.*", "*.conf", "*.ini"});
        krb5ConfText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        krb5DebugCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
        krb5DebugCheckbox.setText(KerberosResources.model_kerberos_debug);
        krb5DebugCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        Label krb5DebugCheckboxLabel = UIUtils.createLabel(kerberosGroup, "");
        krb5DebugCheckboxLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        krb5KDCOverTCPCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
        krb5KDCOverTCPCheckbox.setText(KerberosResources.model_kerberos_force_tcp_for_kdc);
        krb5KDCOverTCPCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        Label krb5KDCOverTCPCheckboxLabel = UIUtils.createLabel(kerberosGroup,"");
        krb5KDCOverTCPCheckboxLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

    }

    /**
     * Derives enablement from the three checkboxes, and the realm field is always editable. With
     * kinit checked, the KDC field and the whole keytab and krb5.conf rows are disabled. Otherwise
     * both checkboxes are enabled, each path field follows its own checkbox, and the KDC field is
     * disabled while a krb5.conf file is chosen. Example: kinit off, keytab on and krb5.conf off
     * gives KDC enabled, keytab path enabled and krb5.conf path disabled. Disabling a checkbox
     * never clears its selection, so a hidden choice is still saved.
     */
    private void updateKerberosSettingsVisibility() {
        boolean kinit = kinitCheckbox.getSelection();
        boolean keytab = keytabCheckbox.getSelection();
        boolean krb5 = krb5ConfCheckbox.getSelection();

        realmText.setEnabled(true);

        if (kinit) {
            kdcServerText.setEnabled(false);
            showKeytab(false);
            showKrb5Conf(false);
        } else {
            // These two calls also enable both path fields; the showKeytabText and showKrb5Text
            // calls below then narrow each one to its checkbox state.
            showKrb5Conf(true);
            showKeytab(true);
            if (krb5) {
                kdcServerText.setEnabled(false);
            } else {
                kdcServerText.setEnabled(true);
            }
            showKeytabText(keytab);
            showKrb5Text(krb5);
        }
    }

    /**
     * Enables or disables a checkbox together with its path field; showKrb5Conf does the same for
     * the krb5.conf row.
     */
    private void showKeytab(boolean show) {
        keytabCheckbox.setEnabled(show);
        showKeytabText(show);
    }

    /**
     * Sets the state on the file widget and on its inner text control separately, so the text
     * control's own enabled state always matches.
     */
    private void showKeytabText(boolean show) {
        keytabText.setEnabled(show);
        keytabText.getTextControl().setEnabled(show);
    }

    private void showKrb5Conf(boolean show) {
        krb5ConfCheckbox.setEnabled(show);
        showKrb5Text(show);
    }

    private void showKrb5Text(boolean show) {
        krb5ConfText.setEnabled(show);
        krb5ConfText.getTextControl().setEnabled(show);
    }

    /**
     * Each boolean falls back to false when its property is absent, and CommonUtils.notEmpty turns
     * a missing string into an empty field. The enablement call must come after all setSelection
     * calls, because setSelection does not fire the checkbox listeners.
     */
    @Override
    public void loadSettings(DBWHandlerConfiguration configuration) {
        boolean useKinit = CommonUtils.getBoolean(configuration.getProperty(KerberosConstants.USE_KINIT), KerberosConstants.USE_KERBEROS);
        kinitCheckbox.setSelection(useKinit);

        realmText.setText(CommonUtils.notEmpty(configuration.getStringProperty(KerberosConstants.REALM)));
        kdcServerText.setText(CommonUtils.notEmpty(configuration.getStringProperty(KerberosConstants.KDC_SERVER)));

        boolean useKeytab = CommonUtils.getBoolean(configuration.getProperty(KerberosConstants.USE_KEYTAB), KerberosConstants.USE_KERBEROS);
        keytabCheckbox.setSelection(useKeytab);
        keytabText.setText(CommonUtils.notEmpty(configuration.getStringProperty(KerberosConstants.KEYTAB_PATH)));

        boolean specifyKrb5Conf = CommonUtils.getBoolean(configuration.getProperty(KerberosConstants.SPECIFY_KRB5_CONF), KerberosConstants.USE_KERBEROS);
        krb5ConfCheckbox.setSelection(specifyKrb5Conf);
        krb5ConfText.setText(CommonUtils.notEmpty(configuration.getStringProperty(KerberosConstants.KRB5_CONF_PATH)));

        boolean krb5Debug = CommonUtils.getBoolean(configuration.getProperty(KerberosConstants.KRB5_DEBUG), KerberosConstants.USE_KERBEROS);
        krb5DebugCheckbox.setSelection(krb5Debug);

        boolean krb5KDCOverTCP = CommonUtils.getBoolean(configuration.getProperty(KerberosConstants.KRB5_KDC_OVER_TCP), KerberosConstants.USE_KERBEROS);
        krb5KDCOverTCPCheckbox.setSelection(krb5KDCOverTCP);

        updateKerberosSettingsVisibility();
    }

    /**
     * Writes every value whatever its enabled state, so a path typed under a box that is now
     * unchecked is kept, and the connection configurer decides which values apply; for example, it
     * uses the keytab path only when USE_KEYTAB is true. Booleans are stored as Boolean objects
     * and read back with CommonUtils.getBoolean.
     */
    @Override
    public void saveSettings(DBWHandlerConfiguration configuration) {
        configuration.setProperty(KerberosConstants.USE_KINIT, kinitCheckbox.getSelection());
        configuration.setProperty(KerberosConstants.REALM, realmText.getText());
        configuration.setProperty(KerberosConstants.KDC_SERVER, kdcServerText.getText());

        configuration.setProperty(KerberosConstants.USE_KEYTAB, keytabCheckbox.getSelection());
        configuration.setProperty(KerberosConstants.KEYTAB_PATH, keytabText.getText());

        configuration.setProperty(KerberosConstants.SPECIFY_KRB5_CONF, krb5ConfCheckbox.getSelection());
        configuration.setProperty(KerberosConstants.KRB5_CONF_PATH, krb5ConfText.getText());

        configuration.setProperty(KerberosConstants.KRB5_DEBUG, krb5DebugCheckbox.getSelection());
        configuration.setProperty(KerberosConstants.KRB5_KDC_OVER_TCP, krb5KDCOverTCPCheckbox.getSelection());
    }

    /**
     * Leaves both the widgets and the configuration unchanged.
     */
    @Override
    public void resetSettings(DBWHandlerConfiguration configuration) {

    }

    /**
     * Always reports the page as complete; a missing realm or KDC is found only when connecting,
     * by PostgreKerberosConnectionConfigurer.
     */
    @Override
    public boolean isComplete() {
        return true;
    }
}
