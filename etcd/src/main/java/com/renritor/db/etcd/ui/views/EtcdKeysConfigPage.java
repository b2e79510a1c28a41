/*
 * Connection-settings page for etcd that lets the user pick the character that splits keys into
 * groups and set two read limits, one for keys and one for pattern reads. createControl builds the
 * widgets, then loadSettings fills them from the active data source's provider properties.
 * saveSettings writes the same three properties back as strings. The activated flag stops the
 * shared modify listener from refreshing the wizard buttons until loadSettings has finished
 * filling the widgets.
 */
package com.renritor.db.etcd.ui.views;

import com.renritor.db.etcd.ui.EtcdResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.connection.ConnectionPageAbstract;
import org.jkiss.utils.CommonUtils;

public class EtcdKeysConfigPage extends ConnectionPageAbstract {

    private Composite settingsGroup;

    private Combo keyDivider;
    private Spinner keyCountSpinner;
    private Spinner patternCountSpinner;
    /**
     * Stays false while the widgets are being filled, so modify events raised by setText or
     * setSelection during loading do not call site.updateButtons.
     */
    private boolean activated;

    public EtcdKeysConfigPage() {
        setTitle(EtcdResources.config_page_title_keys_settings);
        setDescription(EtcdResources.config_page_description_etcd_keys_reading_settings);
    }

    @Override
    public void createControl(Composite composite) {
        createGeneralTab(composite);

        // settingsGroup is only assigned inside createGeneralTab, so the page control can be set
        // only after that call.
        setControl(settingsGroup);

        // Must run after the widgets exist, because loadSettings writes straight into keyDivider
        // and both spinners.
        loadSettings();
    }

    private void createGeneralTab(Composite parent) {
        settingsGroup = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 10;
        gl.marginWidth = 10;
        settingsGroup.setLayout(gl);
        settingsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite keysGroup = UIUtils.createTitledComposite(settingsGroup, EtcdResources.config_page_group_keys, 2, GridData.FILL_HORIZONTAL);

        // A bordered drop-down combo stays editable, so the divider is not limited to the listed
        // entries; whatever text is typed is saved.
        keyDivider = UIUtils.createLabelCombo(keysGroup, EtcdResources.config_page_label_combo_key_group_divider, SWT.BORDER | SWT.DROP_DOWN);
        keyDivider.add("/");
        keyDivider.add(":");
        keyDivider.add(".");
        keyDivider.add("\\");
        keyDivider.add("|");
        keyDivider.add("^");
        keyDivider.add("$");
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 30;
        keyDivider.setLayoutData(gd);

        // One listener is shared by all three widgets, so editing any of them refreshes the wizard
        // buttons once loading is done.
        ModifyListener textListener = e -> {
            if (activated) {
                site.updateButtons();
            }
        };

        keyDivider.addModifyListener(textListener);

        // The maximum number of objects to retrieve and display.
        keyCountSpinner = UIUtils.createLabelSpinner(keysGroup, EtcdResources.config_page_label_spinner_max_keys_read, EtcdResources.config_page_label_spinner_tip_maximum_number, 10000, 1, Integer.MAX_VALUE);

        // With a minimum of 1 and a step of 1000, one step up from the initial 10000 gives 11000.
        keyCountSpinner.setIncrement(1000);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = 80;
        keyCountSpinner.setLayoutData(gd);
        keyCountSpinner.addModifyListener(textListener);

        patternCountSpinner = UIUtils.createLabelSpinner(keysGroup, EtcdResources.config_page_label_spinner_max_pattern_read, EtcdResources.config_page_label_spinner_tip_number_of_keys, 100000, 1, Integer.MAX_VALUE);

        patternCountSpinner.setIncrement(1000);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gd.widthHint = 80;
        patternCountSpinner.setLayoutData(gd);
        patternCountSpinner.addModifyListener(textListener);
    }

    @Override
    public boolean isComplete() {
        // Any combination of values is accepted, so this page never stops the wizard from
        // finishing.
        return true;
    }

    @Override
    public void loadSettings() {
        DBPConnectionConfiguration connectionInfo = site.getActiveDataSource().getConnectionConfiguration();
        String keyDividerValue = connectionInfo.getProviderProperty("@dbeaver-etcd.key.divider");
        // A missing or empty property falls back to "/", the first entry in the combo.
        if (CommonUtils.isEmpty(keyDividerValue)) {
            keyDividerValue = "/";
        }
        keyDivider.setText(keyDividerValue);
        // When the property is absent, 10000 is used, the same as the spinner's own initial value;
        // the pattern limit below falls back to 100000 in the same way.
        keyCountSpinner.setSelection(CommonUtils.toInt(connectionInfo.getProviderProperty("@dbeaver-etcd.key.read.count"), 10000));
        patternCountSpinner.setSelection(CommonUtils.toInt(connectionInfo.getProviderProperty("@dbeaver-etcd.pattern.read.count"), 100000));
        activated = true;
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        DBPConnectionConfiguration connectionInfo = dataSource.getConnectionConfiguration();
        // Uses the same property keys that loadSettings reads, and the counts are stored as
        // decimal strings.
        connectionInfo.setProviderProperty("@dbeaver-etcd.key.divider", keyDivider.getText());
        connectionInfo.setProviderProperty("@dbeaver-etcd.key.read.count", String.valueOf(keyCountSpinner.getSelection()));
        connectionInfo.setProviderProperty("@dbeaver-etcd.pattern.read.count", String.valueOf(patternCountSpinner.getSelection()));
        super.saveSettings(dataSource);
    }
}
