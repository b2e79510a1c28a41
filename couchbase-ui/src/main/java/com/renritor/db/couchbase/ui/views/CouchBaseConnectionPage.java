/*
 * Builds a connection settings page with node address, port and bucket fields above the inherited
 * authentication and driver panels. loadSettings copies the active data source's host, port and
 * database name into the fields, filling in defaults, and then sets activated. Only after that do
 * text edits refresh the dialog site's buttons. saveSettings writes the trimmed field values back
 * as host, port and database name. getDialogPages adds a driver properties page.
 */
package com.renritor.db.couchbase.ui.views;

import com.renritor.db.couchbase.ui.CouchbaseUIActivator;
import com.renritor.db.couchbase.ui.CouchbaseUIMessages;

import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IDialogPageProvider;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageWithAuth;
import org.jkiss.dbeaver.ui.dialogs.connection.DriverPropertiesDialogPage;
import org.jkiss.utils.CommonUtils;

public class CouchBaseConnectionPage extends ConnectionPageWithAuth implements IDialogPageProvider {
	/**
	 * Loaded once for the class and shared by every page instance.
	 */
	private static ImageDescriptor logoImage = CouchbaseUIActivator.getImageDescriptor("icons/couchbase_logo.png"); //$NON-NLS-1$

	private Composite settingsGroup;
	/**
	 * Stays false until loadSettings finishes, so the setText calls made while the page is built
	 * and loaded do not call updateButtons.
	 */
	private boolean activated;

	private Text nodeAddressText;
	private Text nodePortText;
	private Text bucketNameText;



	public void createControl(Composite composite) {
		setImageDescriptor(logoImage);

		Composite group = new Composite(composite, SWT.NONE);
		group.setLayout(new GridLayout(1,false));
		group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL| GridData.GRAB_VERTICAL));
		
		createGeneralTab(group);
		createAuthPanel(group, 1);
		createDriverPanel(group);

		setControl(group);
	}
	
	private Composite createGeneralTab(Composite parent) {

		// One listener is shared by all three text fields.
		ModifyListener textListener = e -> {
			if (activated) {
				saveAndUpdate();
			}
		};
		settingsGroup = UIUtils.createComposite(parent, 1);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);

		settingsGroup.setLayoutData(gd);

		// Four columns hold two label-and-field pairs per row, so Node and Port share the first
		// row.
		Group serverGroup = UIUtils.createControlGroup(settingsGroup,
				CouchbaseUIMessages.connection_page_control_group_server, 4, GridData.FILL_HORIZONTAL,
				SWT.DEFAULT);

		nodeAddressText = UIUtils.createLabelText(serverGroup, "Node", "", SWT.BORDER);
		nodeAddressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nodeAddressText.addModifyListener(textListener);
		// This runs while activated is false, so the listener does nothing here.
		nodeAddressText.setText("localhost");
		nodePortText = UIUtils.createLabelText(serverGroup, "Port", "");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// Makes the port field ten font heights wide instead of stretching it.
		gd.widthHint = UIUtils.getFontHeight(nodePortText.getFont()) * 10;
		nodePortText.setLayoutData(gd);
		// Blocks input that is not an integer, using the default locale's rules.
		nodePortText.addVerifyListener(UIUtils.getIntegerVerifyListener(Locale.getDefault()));
		nodePortText.addModifyListener(textListener);

		bucketNameText = UIUtils.createLabelText(serverGroup, "Bucket", "", SWT.BORDER);
		bucketNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bucketNameText.addModifyListener(textListener);
		bucketNameText.setText("localhost");
		
		UIUtils.createEmptyLabel(serverGroup, 2, 1);

		return settingsGroup;
	}

	@Override
	public boolean isComplete() {

		return super.isComplete();
	}

	@Override
	public void loadSettings() {

		DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();


			// Host
			String hostName = connectionInfo.getHostName();
			// An empty host becomes "localhost" and an empty port becomes 8091.
			if (CommonUtils.isEmpty(hostName)) {
				hostName = "localhost";
			}
			String portNumber = connectionInfo.getHostPort();
			if (CommonUtils.isEmpty(portNumber)) {
				portNumber = String.valueOf(8091);
			}
			nodeAddressText.setText(hostName);
			nodePortText.setText(portNumber);

			// notEmpty turns a null database name into an empty string before it is shown.
			bucketNameText.setText(CommonUtils.notEmpty(connectionInfo.getDatabaseName()));

		super.loadSettings();

		// From here on, any edit refreshes the dialog buttons.
		activated = true;
	}

	@Override
	public void saveSettings(DBPDataSourceContainer dataSource) {
		DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();

		// Values are trimmed; a blank port is saved as an empty string and shown as 8091 on the
		// next load.
		connectionInfo.setHostName(nodeAddressText.getText().trim());
			connectionInfo.setHostPort(nodePortText.getText().trim());
			connectionInfo.setDatabaseName(bucketNameText.getText().trim());

		super.saveSettings(dataSource);
	}

	private void saveAndUpdate() {
		site.updateButtons();
	}

	@Override
	public IDialogPage[] getDialogPages(boolean extrasOnly, boolean forceCreate) {
		// Builds a new page on each call and ignores both flags.
		return new IDialogPage[] { new DriverPropertiesDialogPage(this) };
	}
}
