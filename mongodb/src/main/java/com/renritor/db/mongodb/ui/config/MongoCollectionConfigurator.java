/*
 * Prompts for a name when a new collection is being configured and writes it onto the collection
 * object the caller passed in. The prompt runs inside a UITask whose execute hands back runTask's
 * result, so the caller receives either that same collection, now named, or null.
 */
package com.renritor.db.mongodb.ui.config;

import com.renritor.db.mongodb.model.MGCollection;

import java.util.Map;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Collection configurator
 */
public class MongoCollectionConfigurator implements DBEObjectConfigurator<MGCollection>
{


    @Override
    public MGCollection configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, final MGCollection collection, Map<String, Object> options)
    {
        return new UITask<MGCollection>() {
            @Override
            protected MGCollection runTask() {
                String colName = EnterNameDialog.chooseName(UIUtils.getActiveWorkbenchShell(), "Collection name");
                // A null or empty name yields null and leaves the collection's name unchanged.
                if (CommonUtils.isEmpty(colName)) {
                    return null;
                }
                collection.setName(colName);
                return collection;
            }
        }.execute();
    }

}
