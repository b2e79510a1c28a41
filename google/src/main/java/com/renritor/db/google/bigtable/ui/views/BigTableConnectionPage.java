/*
 * Builds the BigTable connection dialog page, with project and instance combos, the shared
 * authentication panel and the driver panel. loadSettings copies the active data source's
 * configuration into the combos and only then sets the activated flag, so later edits to the
 * project combo refresh the dialog buttons. saveSettings writes the instance text as the server
 * name and the trimmed project text as the "projectId" provider property before handing off to the
 * base class. The page counts as complete once a project is entered, and it offers one extra page
 * for driver properties.
 */
package com.renritor.db.google.bigtable.ui.views;

import com.renritor.db.google.bigtable.ui.BigTableDBMessages;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

/**
 * BigTable connection page
 */
public class BigTableConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {

	/**
	 * Stays false until loadSettings has filled the combos, so text set while loading does not
	 * trigger button updates.
	 */
	private boolean activated;
	private Combo projectText;
	private Combo instanceCombo;

	@Override
	public void createControl(Composite composite) {
		Composite group = new Composite(composite, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		createSettingsGroup(group);

		// One column, matching the single-column layout of the enclosing group.
		createAuthPanel(group, 1);

		createDriverPanel(group);

		setControl(group);
	}

	private Composite createSettingsGroup(Composite parent) {
		final ModifyListener textListener = e -> {
			if (activated) {
				saveAndUpdate();
			}
		};

		Composite settingsGroup = UIUtils.createTitledComposite(parent, BigTableDBMessages.connection_page_control_group_settings, 2, GridData.FILL_HORIZONTAL);

		projectText = UIUtils.createLabelCombo(settingsGroup, BigTableDBMessages.connection_page_control_project_label, SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.widthHint = 300;
		projectText.setLayoutData(gd);
		projectText.addModifyListener(textListener);

		createDatabaseGroup(settingsGroup);

		return settingsGroup;
	}

	private void createDatabaseGroup(Composite composite) {
		instanceCombo = UIUtils.createLabelCombo(composite, BigTableDBMessages.connection_page_label_instance, BigTableDBMessages.connection_page_tip_instance, SWT.DROP_DOWN);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.widthHint = 300;
		instanceCombo.setLayoutData(gd);
	}

	@Override
	public boolean isComplete() {
		// Only the project is required; an empty instance combo still lets the page complete.
		return !CommonUtils.isEmpty(projectText.getText());
	}

	@Override
	public void loadSettings() {
		super.loadSettings();

		// Load values from new connection info

		final DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();

		if (instanceCombo != null) {
			// The instance is kept in the configuration's server name field.
			instanceCombo.setText(CommonUtils.toString(connectionInfo.getServerName()));
		}

		// Activation comes after this line, so setting the project text here does not call
		// saveAndUpdate.
		projectText.setText(CommonUtils.toString(connectionInfo.getProviderProperty("projectId")));

		activated = true;
	}

	@Override
	public void saveSettings(DBPDataSourceContainer dataSource) {
		DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

		if (instanceCombo != null) {
			connectionInfo.setServerName(instanceCombo.getText());
		}

		if (projectText != null) {
			// The project is trimmed, while the instance text is stored exactly as typed.
			connectionInfo.setProviderProperty("projectId", projectText.getText().trim());
		}

		super.saveSettings(dataSource);
	}

	private void saveAndUpdate() {
		// Only re-evaluates the dialog buttons, which consult isComplete; no settings are written
		// here.
		site.updateButtons();
	}

	@Override
	public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
		// Builds a new driver properties page on every call, whatever the flag values.
		return new IDialogPage[] {
			new DriverPropertiesDialogPage(this)};
	}
}
