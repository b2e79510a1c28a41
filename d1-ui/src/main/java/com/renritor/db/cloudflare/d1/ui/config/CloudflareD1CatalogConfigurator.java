/*
 * Runs on the UI thread through UITask so the user can confirm or fill in a D1 catalog before the
 * edit framework acts on it. There are three cases. If the options carry the delete-confirmation
 * flag, the user must type the database id. An already persisted catalog passes through unchanged.
 * A new catalog is set up in the create dialog. A null result means the user backed out of the
 * dialog.
 */
package com.renritor.db.cloudflare.d1.ui.config;

import com.renritor.db.cloudflare.d1.edit.CloudflareD1CatalogManager;
import com.renritor.db.cloudflare.d1.model.CloudflareD1CatalogPro;
import com.renritor.db.cloudflare.d1.ui.internal.CloudflareD1UIMessages;
import com.renritor.db.cloudflare.d1.ui.views.CloudflareD1CreateDatabaseDialog;

import java.util.Map;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;

public class CloudflareD1CatalogConfigurator implements DBEObjectConfigurator<CloudflareD1CatalogPro> {
    @Override
    public CloudflareD1CatalogPro configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext,
            Object parent, CloudflareD1CatalogPro catalog, Map<String, Object> options) {
        return UITask.run(() -> {
            // Boolean.TRUE.equals treats a missing or non-Boolean option as false, so only an
            // explicitly flagged delete shows this prompt.
            if (Boolean.TRUE.equals(options.get(CloudflareD1CatalogManager.CONFIRM_DELETE))) {
                String id = catalog.requireDatabaseId();
                InputDialog confirmation = new InputDialog(UIUtils.getActiveWorkbenchShell(),
                        CloudflareD1UIMessages.delete_title,
                        NLS.bind(CloudflareD1UIMessages.delete_confirm, catalog.getName(), id), "",
                        value -> id.equals(value) ? null : CloudflareD1UIMessages.delete_uuid_required);
                return confirmation.open() == Window.OK ? catalog : null;
            }
            // A persisted catalog needs no creation input, so it is returned as-is without showing
            // a dialog.
            if (catalog.isPersisted()) {
                return catalog;
            }
            CloudflareD1CreateDatabaseDialog dialog = new CloudflareD1CreateDatabaseDialog(
                    UIUtils.getActiveWorkbenchShell(), catalog);
            return dialog.open() == Window.OK ? catalog : null;
        });
    }
}
