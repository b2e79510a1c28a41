/*
 * Opens the time-travel dialog when the command runs, for the first selected element, if that
 * element is a persisted D1 catalog or a navigator node that wraps one. Any other selection does
 * nothing, and the method always returns null.
 */
package com.renritor.db.cloudflare.d1.ui.actions;

import com.renritor.db.cloudflare.d1.ui.views.CloudflareD1TimeTravelDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Catalog;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;

public class CloudflareD1TimeTravelHandler extends AbstractHandler {
    @Override
    public Object execute(ExecutionEvent event) {
        if (HandlerUtil.getCurrentSelection(event) instanceof IStructuredSelection selection) {
            Object selected = selection.getFirstElement();
            if (selected instanceof DBNDatabaseNode node) {
                selected = node.getObject();
            }
            // The dialog opens only when isPersisted() is true, so a new, unsaved catalog never
            // reaches it.
            if (selected instanceof CloudflareD1Catalog catalog && catalog.isPersisted()) {
                new CloudflareD1TimeTravelDialog(HandlerUtil.getActiveShell(event), catalog).open();
            }
        }
        return null;
    }
}
