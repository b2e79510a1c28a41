/*
 * Fills a new user object from an edit-user dialog run through a UITask, titled with the
 * create-user message. The dialog's name and password are copied onto the passed user only when
 * the dialog closes with OK, and that user is returned. Any other close result returns null and
 * leaves the user unchanged.
 */
package com.renritor.db.netezza.ui.config;

import com.renritor.db.netezza.model.NetezzaUser;
import com.renritor.db.netezza.ui.NetezzaMessages;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EditUserDialog;

public class NetezzaUserConfigurator  implements DBEObjectConfigurator<NetezzaUser>
{
    @Override
    public NetezzaUser configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, final NetezzaUser user, Map<String, Object> options)
    {
        return new UITask<NetezzaUser>() {
            @Override
            protected NetezzaUser runTask() {
                EditUserDialog dialog = new EditUserDialog(UIUtils.getActiveWorkbenchShell(), NetezzaMessages.dialog_create_user_title);
                // Any close result other than OK_ID counts as not confirmed.
                if (dialog.open() != IDialogConstants.OK_ID) {
                    return null;
                }
                // The name and password are copied exactly as the dialog returns them, with no
                // check for empty values.
                user.setUserName(dialog.getName());
                user.setUserPassword(dialog.getPassword());
                return user;
            }
        }.execute();
    }
}
