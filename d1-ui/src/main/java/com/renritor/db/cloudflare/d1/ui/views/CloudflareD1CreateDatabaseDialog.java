/*
 * Modal dialog that collects the settings for a new D1 database and writes them into the given
 * catalog when the user confirms. It shows a name field prefilled from the catalog, a jurisdiction
 * combo, a location-hint combo, and, when the connection lists database ids, a checkbox for the
 * catalog's append-to-scope flag. The Create button stays disabled while the name is blank, and
 * choosing any jurisdiction disables the location combo. The catalog is changed only when
 * okPressed runs with a non-blank name.
 */
package com.renritor.db.cloudflare.d1.ui.views;

import com.renritor.db.cloudflare.d1.model.CloudflareD1CatalogPro;
import com.renritor.db.cloudflare.d1.ui.internal.CloudflareD1UIMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ext.cloudflare.d1.CloudflareD1ConnectionSettings;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

public class CloudflareD1CreateDatabaseDialog extends BaseDialog {
    /**
     * Entries line up by index with the jurisdiction combo items, and index 0 means no
     * jurisdiction, which is stored as null.
     */
    private static final String[] JURISDICTIONS = { "", "eu", "fedramp" };
    /**
     * Entries line up with the location combo items, so adding a region means adding an entry here
     * and a label at the same position in setItems.
     */
    private static final String[] LOCATIONS = { "", "wnam", "enam", "weur", "eeur", "apac", "oc" };

    private final CloudflareD1CatalogPro catalog;
    private Text nameText;
    private Combo jurisdiction;
    private Combo location;
    /**
     * This stays null when the connection has no database-ids property, and okPressed treats null
     * as unchecked.
     */
    private Button appendToScope;

    public CloudflareD1CreateDatabaseDialog(Shell parent, CloudflareD1CatalogPro catalog) {
        super(parent, CloudflareD1UIMessages.create_title, null);
        this.catalog = catalog;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite area = super.createDialogArea(parent);
        Composite group = UIUtils.createComposite(area, 2);
        GridData layout = new GridData(GridData.FILL_HORIZONTAL);
        layout.widthHint = convertHorizontalDLUsToPixels(250);
        group.setLayoutData(layout);

        nameText = UIUtils.createLabelText(group, CloudflareD1UIMessages.create_name,
                CommonUtils.notEmpty(catalog.getName()));
        // Each edit rechecks whether the name is blank and enables or disables Create to match.
        nameText.addModifyListener(event -> updateCreateButton());

        jurisdiction = UIUtils.createLabelCombo(group, CloudflareD1UIMessages.create_jurisdiction,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        jurisdiction.setItems(CloudflareD1UIMessages.create_none, CloudflareD1UIMessages.create_eu,
                CloudflareD1UIMessages.create_fedramp);
        jurisdiction.select(0);
        createHelp(group, CloudflareD1UIMessages.create_jurisdiction_help);

        location = UIUtils.createLabelCombo(group, CloudflareD1UIMessages.create_location,
                SWT.DROP_DOWN | SWT.READ_ONLY);
        location.setItems(CloudflareD1UIMessages.create_automatic, CloudflareD1UIMessages.create_wnam,
                CloudflareD1UIMessages.create_enam, CloudflareD1UIMessages.create_weur,
                CloudflareD1UIMessages.create_eeur, CloudflareD1UIMessages.create_apac,
                CloudflareD1UIMessages.create_oc);
        location.select(0);
        createHelp(group, CloudflareD1UIMessages.create_location_help);

        // Only index 0 keeps location enabled. For example, selecting eu disables the combo but
        // keeps its selection, and okPressed then ignores that selection.
        jurisdiction.addListener(SWT.Selection, event -> location.setEnabled(jurisdiction.getSelectionIndex() == 0));
        // The checkbox appears only when the connection already has a non-empty database-ids
        // property, and it starts checked.
        if (!CommonUtils.isEmpty(catalog.getDataSource().getContainer().getConnectionConfiguration()
                .getProperty(CloudflareD1ConnectionSettings.PROP_DATABASE_IDS))) {
            appendToScope = new Button(group, SWT.CHECK);
            appendToScope.setText(CloudflareD1UIMessages.create_append_scope);
            appendToScope.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            appendToScope.setSelection(true);
        }

        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, CloudflareD1UIMessages.create_action, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        // The button bar is built after the dialog area, so this call sets the initial enabled
        // state from the prefilled name.
        updateCreateButton();
    }

    private void createHelp(Composite parent, String text) {
        // An empty label fills the first grid column so the help text lines up under the input in
        // the second column.
        new Label(parent, SWT.NONE);
        Label help = new Label(parent, SWT.WRAP);
        help.setText(text);
        help.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
        GridData layout = new GridData(SWT.FILL, SWT.TOP, true, false);
        layout.widthHint = convertHorizontalDLUsToPixels(165);
        layout.verticalIndent = convertVerticalDLUsToPixels(2);
        help.setLayoutData(layout);
    }

    private void updateCreateButton() {
        Button button = getButton(IDialogConstants.OK_ID);
        // This guards against modify events that arrive before the button bar exists.
        if (button != null) {
            button.setEnabled(!nameText.getText().isBlank());
        }
    }

    @Override
    protected void okPressed() {
        String name = nameText.getText().trim();
        // A blank name leaves the dialog open and the catalog untouched.
        if (name.isEmpty()) {
            return;
        }
        catalog.setName(name);
        String selectedJurisdiction = JURISDICTIONS[jurisdiction.getSelectionIndex()];
        catalog.setJurisdiction(selectedJurisdiction.isEmpty() ? null : selectedJurisdiction);
        // For example, jurisdiction none with location index 3 stores the hint weur, while
        // jurisdiction fedramp with the same location stores null.
        String selectedLocation = LOCATIONS[location.getSelectionIndex()];
        // A location hint is only used when no jurisdiction is chosen
        catalog.setPrimaryLocationHint(
                selectedJurisdiction.isEmpty() && !selectedLocation.isEmpty() ? selectedLocation : null);
        catalog.setAppendToScope(appendToScope != null && appendToScope.getSelection());
        // This closes the dialog with OK, which the configurator turns into returning the catalog.
        super.okPressed();
    }
}
