/*
 * Adds an advanced-settings group with two checkboxes to the generic connection page. Each
 * checkbox is mapped to a provider property of the connection configuration: one for showing all
 * databases and one for using owners instead of schemas. createControl builds the base page first
 * and then appends the group to the page's control. loadSettings then copies the active data
 * source's properties into the checkboxes, and saveSettings writes the selections back before the
 * base page saves its own settings.
 */
package com.renritor.db.netezza.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.ext.generic.views.GenericConnectionPage;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class NetezzaConnectionPage extends GenericConnectionPage {

    private Button showAllDatabases;
    private Button schemaOffMode;

    @Override
    public void createControl(Composite composite) {
        super.createControl(composite);
        // The group is added to the composite that super.createControl set as this page's control,
        // so the base page must be built first or getControl would have nothing to add to.
        createAdvancedSettingsGroup((Composite) getControl());
    }

    /**
     * Creates a one-column titled composite that fills horizontally and puts both checkboxes in
     * it, each one column wide and unchecked. loadSettings later replaces that initial unchecked
     * state with the stored values.
     */
    public void createAdvancedSettingsGroup(Composite settingsGroup) {
        Composite groupConnection = UIUtils.createTitledComposite(
            settingsGroup,
            NetezzaMessages.connection_page_group_advanced_settings,
            1, GridData.FILL_HORIZONTAL);

        showAllDatabases = UIUtils.createCheckbox(
            groupConnection,
            NetezzaMessages.connection_page_checkbox_show_all_databases_label,
            NetezzaMessages.connection_page_checkbox_show_all_databases_tip,
            false,
            1);

        schemaOffMode = UIUtils.createCheckbox(
            groupConnection,
            NetezzaMessages.connection_page_checkbox_owners_instead_schemas_label,
            NetezzaMessages.connection_page_checkbox_owners_instead_schemas_tip,
            false,
            1);
    }

    @Override
    public void loadSettings()
    {
        // Both checkboxes are used without a null check: createControl makes them before this runs.
        DBPConnectionConfiguration cfg = site.getActiveDataSource()
            .getConnectionConfiguration();

        // The stored property string is turned into a boolean by CommonUtils.toBoolean, under the
        // same key that saveSettings writes.
        showAllDatabases.setSelection(CommonUtils.toBoolean(cfg
            .getProviderProperty("show-all-databases@")));

        schemaOffMode.setSelection(CommonUtils.toBoolean(
            cfg.getProviderProperty("switch-owner-name@")));

        // The two Netezza checkboxes are filled before the base page loads its own fields.
        super.loadSettings();
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource)
    {
        DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();

        // If the controls were never built, the field is null and the stored property keeps its
        // previous value instead of being overwritten.
        if (showAllDatabases != null)
        {
            // String.valueOf stores the selection as "true" or "false", which loadSettings turns
            // back into a boolean.
            cfg.setProviderProperty("show-all-databases@",
                String.valueOf(showAllDatabases.getSelection()));
        }

        if (schemaOffMode != null)
        {
            cfg.setProviderProperty("switch-owner-name@",
                String.valueOf(schemaOffMode.getSelection()));
        }

        super.saveSettings(dataSource);
    }
}
