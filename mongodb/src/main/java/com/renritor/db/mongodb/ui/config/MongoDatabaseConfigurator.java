/*
 * Prompts for a name when a new database is being configured and sets it on the database object
 * passed in. The prompt runs inside a UITask whose execute returns runTask's result, so the caller
 * gets back that same database, now named, or null.
 */
package com.renritor.db.mongodb.ui.config;

import com.renritor.db.mongodb.model.MGDatabase;

import java.util.Map;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.utils.CommonUtils;

/**
 * Database configurator
 */
public class MongoDatabaseConfigurator implements DBEObjectConfigurator<MGDatabase>
{


    @Override
    public MGDatabase configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, final MGDatabase database, Map<String, Object> options)
    {
        return new UITask<MGDatabase>() {
            @Override
            protected MGDatabase runTask() {
                String databaseName = EnterNameDialog.chooseName(UIUtils.getActiveWorkbenchShell(), "Database name");
                // Null or empty input returns null without touching the database's name.
                if (CommonUtils.isEmpty(databaseName)) {
                    return null;
                }
                database.setName(databaseName);
                return database;
            }
        }.execute();
    }

}
