/*
 * Sets the name of a new schema object by asking the user for it in a name dialog run through a
 * UITask. UITask runs runTask on the UI thread, and execute hands runTask's result back to
 * configureObject's caller. The schema passed in is named and returned, or null is returned if no
 * name was entered.
 */
package com.renritor.db.netezza.ui.config;

import com.renritor.db.netezza.model.NetezzaGenericSchema;
import com.renritor.db.netezza.ui.NetezzaMessages;

import java.util.Map;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.utils.CommonUtils;

public class NetezzaSchemaConfigurator implements DBEObjectConfigurator<NetezzaGenericSchema>
{
    @Override
    public NetezzaGenericSchema configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, final NetezzaGenericSchema newSchema, Map<String, Object> options)
    {
        return new UITask<NetezzaGenericSchema>() {
            @Override
            protected NetezzaGenericSchema runTask() {
                // Opens on the active workbench shell with the create-schema title and an empty
                // starting name.
                final String schemaName = EnterNameDialog.chooseName(
                        UIUtils.getActiveWorkbenchShell(),
                        NetezzaMessages.dialog_create_schema_title,
                        ""
                );
                // A null or empty name ends the task with null and leaves newSchema unnamed, so
                // the caller receives no configured object.
                if (CommonUtils.isEmpty(schemaName)) {
                    return null;
                }
                newSchema.setName(schemaName);
                return newSchema;
            }
        }.execute();
    }
}
