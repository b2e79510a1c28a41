/*
 * Handles the open-in-browser command. It first checks that the selection is exactly one supported
 * navigator item. It then resolves the spreadsheet URL in a user-visible background job and passes
 * the URL to the UI thread to open. Cancellation is checked before the lookup, after it and on
 * failure, so a cancelled job neither opens a browser nor reports an error.
 */
package com.renritor.db.googlesheets.ui;

import com.renritor.db.googlesheets.model.GoogleSheetsBrowser;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseItem;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;

/**
 * "Open in Google Sheets" command handler: builds the spreadsheet URL on a
 * background job and opens it in the web browser.
 */
public class GoogleSheetsOpenInBrowserHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) {
        Object currentSelection = HandlerUtil.getCurrentSelection(event);
        // An empty, multiple or unsupported selection does nothing and returns null, matching the
        // property tester's check.
        if (!(currentSelection instanceof IStructuredSelection selection
            && selection.size() == 1
            && selection.getFirstElement() instanceof DBNDatabaseItem item
            && GoogleSheetsBrowser.supports(item.getObject()))) {
            return null;
        }

        final DBSObject object = item.getObject();
        AbstractJob job = new AbstractJob(GoogleSheetsUIMessages.browser_open_title) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
                try {
                    // The lookup receives the job's monitor and runs on the job's thread, not the
                    // UI thread.
                    String url = GoogleSheetsBrowser.getURL(monitor, object);
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    // Opening the browser is posted to the UI thread asynchronously, and the job
                    // returns OK without waiting for it.
                    UIUtils.asyncExec(() -> UIUtils.openWebBrowser(url));
                    return Status.OK_STATUS;
                } catch (DBException e) {
                    // A failure that follows a cancel is reported as a cancel rather than as an
                    // error status.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    return GeneralUtils.makeExceptionStatus(GoogleSheetsUIMessages.browser_open_error, e);
                }
            }
        };
        // Marks the job as user-initiated so its progress is shown to the user.
        job.setUser(true);
        job.schedule();
        return null;
    }
}
