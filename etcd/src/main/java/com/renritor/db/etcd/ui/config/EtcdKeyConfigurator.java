/*
 * Fills a new etcd key object from user input: a UITask opens EnterEtcdKeyDialog on the UI thread
 * and, once the user confirms, copies the entered name and value into the object passed in and
 * returns it.
 */
package com.renritor.db.etcd.ui.config;

import com.renritor.db.etcd.model.EtcdKeyWithValue;
import com.renritor.db.etcd.ui.dialog.EnterEtcdKeyDialog;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.utils.CommonUtils;

public class EtcdKeyConfigurator implements DBEObjectConfigurator<EtcdKeyWithValue> {

    @Override
    public EtcdKeyWithValue configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, EtcdKeyWithValue object, Map<String, Object> options) {
        return new UITask<EtcdKeyWithValue>() {
            @Override
            protected EtcdKeyWithValue runTask() {
                EnterEtcdKeyDialog dialog = new EnterEtcdKeyDialog(UIUtils.getActiveWorkbenchShell());
                // Any close other than OK, including cancel, yields null, so no key is created.
                if (dialog.open() != IDialogConstants.OK_ID) {
                    return null;
                }
                object.setName(dialog.getName());
                // notEmpty turns a null value into an empty string, so the key never gets a null
                // value.
                object.setValue(CommonUtils.notEmpty(dialog.getValue()));
                return object;
            }
        }.execute();
    }
}
