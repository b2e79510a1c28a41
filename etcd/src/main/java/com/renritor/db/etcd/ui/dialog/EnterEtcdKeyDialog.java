/*
 * Modal dialog that asks for a new etcd key's name and value. Modify listeners copy the text
 * fields into the name and value fields as the user types, and the OK button is enabled only while
 * the trimmed name is non-empty. Callers read the results through the getters after open returns.
 */
package com.renritor.db.etcd.ui.dialog;

import com.renritor.db.etcd.ui.EtcdResources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

public class EnterEtcdKeyDialog extends BaseDialog {

    /**
     * These fields start empty so the getters never return null, even if a field is never edited.
     */
    private String name = "";
    private String value = "";

    public EnterEtcdKeyDialog(Shell activeWorkbenchShell) {
        super(activeWorkbenchShell, EtcdResources.dialog_create_key_title, null);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = UIUtils.getFontHeight(composite.getFont()) * 40;
        final Composite groupCentral = UIUtils.createTitledComposite(composite, EtcdResources.dialog_create_key_group_general, 2, GridData.FILL_HORIZONTAL);
        groupCentral.setLayoutData(gridData);
        final Text nameText = UIUtils.createLabelText(groupCentral, EtcdResources.dialog_create_key_label_key_name, "");
        nameText.addModifyListener(e -> {
            // The name is trimmed, so spaces alone count as empty and keep OK disabled; the value
            // below is stored untrimmed.
            name = nameText.getText().trim();
            updateDialogCompletion();
        });

        final Composite groupBottom = UIUtils.createTitledComposite(composite, EtcdResources.dialog_create_key_label_key_value, 1, GridData.FILL_HORIZONTAL);
        var container = new Composite(groupBottom, SWT.NONE);
        container.setLayout(new GridLayout(1, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = UIUtils.getFontHeight(container.getFont()) * 12;
        var valueText = new Text(container, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        valueText.setLayoutData(gd);
        valueText.addModifyListener(e -> {
            value = valueText.getText();
        });

        // Deferred because the button bar is built after the dialog area, so OK does not exist
        // yet; the later run disables OK while the name is still empty.
        UIUtils.asyncExec(this::updateDialogCompletion);
        return composite;
    }

    private void updateDialogCompletion() {
        // getButton returns null until the button bar exists, so this check is needed.
        if (getButton(IDialogConstants.OK_ID) != null) {
            getButton(IDialogConstants.OK_ID).setEnabled(!CommonUtils.isEmpty(name));
        }
    }


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
