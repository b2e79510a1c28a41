/*
 * Builds the Kerberos settings page for a MariaDB connection and moves its values to and from a
 * handler configuration. createControl must run first, because it creates the widgets that
 * loadSettings fills and saveSettings reads. loadSettings copies each stored property into its
 * widget, treating missing strings as empty and missing flags as false. saveSettings writes every
 * widget back under the same keys. The keytab checkbox controls whether the keytab path field is
 * enabled, both when the user toggles it and after settings are loaded.
 */
package com.renritor.db.mariadb.krb5;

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

public class MariaDBKerberosConfiguratorUI implements IObjectPropertyConfigurator<Object, DBWHandlerConfiguration> {

	private static final Log log = Log.getLog(MariaDBKerberosConfiguratorUI.class);

	/**
	 * These widgets are created in createControl and stay null until it runs, so load and save
	 * must come after it.
	 */
	private Text kerberosUserText;
	private Text realmText;
	private Text kdcServerText;
	private TextWithOpenFile keytabText;
	private Button keytabCheckbox;
	private Button krb5DebugCheckbox;
	private Button krb5KDCOverTCPCheckbox;

	public MariaDBKerberosConfiguratorUI() {
	}

	@Override
	public void createControl(Composite parent, Object object, Runnable propertyChangeListener) {
		Composite composite = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);
        composite.setLayout(new GridLayout(1, false));

		// The group has two columns, and the empty filler labels below rely on that to keep each
		// checkbox on its own row.
		Group kerberosGroup = UIUtils.createControlGroup(composite,
				MariaDBKerberosResources.model_kerberos_group_settings, 2,
				GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING, SWT.DEFAULT);

		kerberosUserText = UIUtils.createLabelText(kerberosGroup, MariaDBKerberosResources.model_kerberos_user, null, SWT.BORDER,
				new GridData(GridData.FILL_HORIZONTAL));
		kerberosUserText.setToolTipText(MariaDBKerberosResources.model_kerberos_user_help);

		realmText = UIUtils.createLabelText(kerberosGroup, MariaDBKerberosResources.model_kerberos_realm, null,
				SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));
		realmText.setToolTipText(MariaDBKerberosResources.model_kerberos_realm_help);

		kdcServerText = UIUtils.createLabelText(kerberosGroup, MariaDBKerberosResources.model_kerberos_kdc_server, null,
				SWT.BORDER, new GridData(GridData.FILL_HORIZONTAL));

		// Toggling this checkbox re-evaluates whether the keytab path can be edited.
		keytabCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
		keytabCheckbox.setText(MariaDBKerberosResources.model_kerberos_use_keytab);
		keytabCheckbox.setToolTipText(MariaDBKerberosResources.model_kerberos_use_keytab_help);
		keytabCheckbox.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		keytabCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateKerberosSettingsVisibility();
			}
		});

		// Keytab file chooser with an all-files filter; its enabled state follows keytabCheckbox.
		keytabText = new TextWithOpenFile(kerberosGroup, MariaDBKerberosResources.model_kerberos_keytab_path,
				new String[] {"*.*"});
		keytabText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		krb5KDCOverTCPCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
		krb5KDCOverTCPCheckbox.setText(MariaDBKerberosResources.model_kerberos_force_tcp_for_kdc);
		krb5KDCOverTCPCheckbox.setToolTipText(MariaDBKerberosResources.model_kerberos_force_tcp_for_kdc_help);
		krb5KDCOverTCPCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		// This empty label fills the second column so that the next checkbox starts a new row.
		Label krb5KDCOverTCPCheckboxLabel = UIUtils.createLabel(kerberosGroup, "");
		krb5KDCOverTCPCheckboxLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

		krb5DebugCheckbox = UIUtils.createCheckbox(kerberosGroup, false);
		krb5DebugCheckbox.setText(MariaDBKerberosResources.model_kerberos_debug);
		krb5DebugCheckbox.setToolTipText(MariaDBKerberosResources.model_kerberos_debug_help);
		krb5DebugCheckbox.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));

		Label krb5DebugCheckboxLabel = UIUtils.createLabel(kerberosGroup, "");
		krb5DebugCheckboxLabel.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
	}

	/**
	 * Reads the checkbox state each time rather than caching it, so it gives the right result both
	 * from the listener and after loadSettings.
	 */
	private void updateKerberosSettingsVisibility() {
		boolean keytab = keytabCheckbox.getSelection();
		showKeytabText(keytab);
	}

	/**
	 * The inner text control gets the same enabled state as its wrapper, so typing is blocked
	 * along with the wrapper itself.
	 */
	private void showKeytabText(boolean show) {
		keytabText.setEnabled(show);
		keytabText.getTextControl().setEnabled(show);
	}

	@Override
	public void loadSettings(DBWHandlerConfiguration configuration) {
		realmText.setText(CommonUtils.notEmpty(configuration.getStringProperty(MariaDBKerberosConstants.REALM)));
		kdcServerText.setText(CommonUtils.notEmpty(configuration.getStringProperty(MariaDBKerberosConstants.KDC_SERVER)));
		// Flags default to false when the property is absent, so an empty configuration shows
		// every option unchecked.
		boolean krb5Debug = CommonUtils.getBoolean(configuration.getProperty(MariaDBKerberosConstants.KRB5_DEBUG),
				false);
		krb5DebugCheckbox.setSelection(krb5Debug);
		kerberosUserText
				.setText(CommonUtils.notEmpty(configuration.getStringProperty(MariaDBKerberosConstants.KRB5_USER)));
		boolean useKeytab = CommonUtils.getBoolean(configuration.getProperty(MariaDBKerberosConstants.USE_KEYTAB),
				false);
		keytabCheckbox.setSelection(useKeytab);

		keytabText.setText(CommonUtils.notEmpty(configuration.getStringProperty(MariaDBKerberosConstants.KEYTAB_PATH)));
		boolean krb5KDCOverTCP = CommonUtils
				.getBoolean(configuration.getProperty(MariaDBKerberosConstants.KRB5_KDC_OVER_TCP), false);
		krb5KDCOverTCPCheckbox.setSelection(krb5KDCOverTCP);
		// Needed because setSelection above does not fire a selection event, so the listener alone
		// would not update the keytab field.
		updateKerberosSettingsVisibility();
	}

	@Override
	public void saveSettings(DBWHandlerConfiguration configuration) {
		// Text values are stored exactly as typed, including empty strings, and flags are stored
		// as booleans; the connection configurer later rejects an empty realm or KDC.
		configuration.setProperty(MariaDBKerberosConstants.REALM, realmText.getText());
		configuration.setProperty(MariaDBKerberosConstants.KDC_SERVER, kdcServerText.getText());
		configuration.setProperty(MariaDBKerberosConstants.KRB5_DEBUG, krb5DebugCheckbox.getSelection());
		configuration.setProperty(MariaDBKerberosConstants.KRB5_USER, kerberosUserText.getText());
		configuration.setProperty(MariaDBKerberosConstants.USE_KEYTAB, keytabCheckbox.getSelection());
		// The path is saved even when keytab use is off, so it reappears when the option is
		// switched back on.
		configuration.setProperty(MariaDBKerberosConstants.KEYTAB_PATH, keytabText.getText());
		configuration.setProperty(MariaDBKerberosConstants.KRB5_KDC_OVER_TCP, krb5KDCOverTCPCheckbox.getSelection());
	}

	/**
	 * Leaves both the widgets and the configuration untouched.
	 */
	@Override
	public void resetSettings(DBWHandlerConfiguration configuration) {
		
	}

	/**
	 * Always reports complete, so this page never blocks saving; invalid values only show up when
	 * connecting.
	 */
	@Override
	public boolean isComplete() {
		return true;
	}

}
