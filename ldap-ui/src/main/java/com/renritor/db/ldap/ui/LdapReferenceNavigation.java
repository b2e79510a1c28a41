/*
 * Opens the entity editor for a referenced LDAP entry. On the calling thread it checks the window
 * and connection, then picks one DN directly or through a chooser dialog. A user job resolves the
 * directory node and its navigator node, finds the attributes folder and posts the editor open
 * back to the UI thread. canNavigate is checked again after each slow step, because the shell,
 * origin control or connection can change while the job runs. Cancellations end quietly; other
 * DBExceptions are shown in an error dialog.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDataSource;
import com.renritor.db.ldap.model.LdapDirectoryNode;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeItem;
import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorHandlerObjectOpen;
import org.jkiss.dbeaver.utils.GeneralUtils;

final class LdapReferenceNavigation {
    private LdapReferenceNavigation() {
    }

    static void open(
        @Nullable IWorkbenchWindow window,
        @NotNull LdapDataSource dataSource,
        @NotNull List<String> dns
    ) {
        open(window, dataSource, dns, null);
    }

    static void open(
        @Nullable IWorkbenchWindow window,
        @NotNull LdapDataSource dataSource,
        @NotNull List<String> dns,
        @Nullable Control origin
    ) {
        // Nothing to open without a window or DNs; callers may pass an empty list.
        if (window == null || dns.isEmpty()) {
            return;
        }
        final Shell shell = window.getShell();
        // Checked before any dialog appears, so a closed shell or dropped connection stops here.
        if (!canNavigate(shell, origin, dataSource)) {
            return;
        }
        final String dn;
        if (dns.size() == 1) {
            dn = dns.getFirst();
        } else {
            final ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider());
            dialog.setTitle(LdapMessages.reference_choose_title);
            dialog.setMessage(LdapMessages.reference_choose_message);
            dialog.setMultipleSelection(false);
            dialog.setElements(dns.toArray());
            // Cancelling the dialog, or a result that is not a String, ends navigation without an
            // error.
            if (dialog.open() != IDialogConstants.OK_ID || !(dialog.getFirstResult() instanceof String selectedDn)) {
                return;
            }
            dn = selectedDn;
        }

        final AbstractJob job = new AbstractJob(LdapMessages.reference_resolve_job) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    // Each check before and after a blocking call lets the job stop if the user
                    // cancelled, or if the shell, origin or connection went away in between.
                    if (monitor.isCanceled() || !canNavigate(shell, origin, dataSource)) {
                        return Status.CANCEL_STATUS;
                    }
                    // Resolving the DN may block on the directory server, which is why it runs in
                    // the job and not on the UI thread.
                    final LdapDirectoryNode object = dataSource.resolveDirectoryNode(monitor, dn);
                    if (monitor.isCanceled() || !canNavigate(shell, origin, dataSource)) {
                        return Status.CANCEL_STATUS;
                    }

                    final DBNModel model = DBWorkbench.getPlatform().getNavigatorModel();
                    final DBNDatabaseNode node = model.getNodeByObject(monitor, object, false);
                    if (monitor.isCanceled() || !canNavigate(shell, origin, dataSource)) {
                        return Status.CANCEL_STATUS;
                    }
                    // A resolved entry with no navigator node cannot be opened in an editor, so
                    // this is reported as an error.
                    if (node == null) {
                        throw new DBException(LdapMessages.reference_node_missing);
                    }

                    // Find the editor folder that shows the entry's attributes
                    String folder = null;
                    // Looks through the node's meta children for the first tree item whose
                    // property is "attributes"; its children type label names the editor folder to
                    // open, e.g. the attributes tab of the entry.
                    final List<DBXTreeNode> children = node.getMeta().getChildren(node);
                    if (children != null) {
                        for (DBXTreeNode child : children) {
                            if (child instanceof DBXTreeItem item && "attributes".equals(item.getPropertyName())) {
                                folder = child.getChildrenTypeLabel(dataSource, null);
                                break;
                            }
                        }
                    }
                    if (folder == null) {
                        throw new DBException(LdapMessages.reference_attributes_missing);
                    }
                    // Effectively final copy, because the lambda below cannot capture the
                    // reassigned folder.
                    final String attributesFolder = folder;
                    // Editor opening must happen on the UI thread; the state is checked again
                    // there because time passes before the runnable runs, and a disposed node or
                    // no active page would make the open fail.
                    UIUtils.asyncExec(() -> {
                        if (!monitor.isCanceled()
                            && canNavigate(shell, origin, dataSource)
                            && window.getActivePage() != null
                            && !node.isDisposed()) {
                            NavigatorHandlerObjectOpen.openEntityEditor(node, null, attributesFolder, null, window, true);
                        }
                    });
                    return Status.OK_STATUS;
                } catch (OperationCanceledException e) {
                    return Status.CANCEL_STATUS;
                } catch (DBException e) {
                    // A cancellation wrapped in a DBException, or a navigation context that is
                    // already gone, ends without an error dialog.
                    if (LdapReferenceNavigation.isCanceled(monitor, dataSource, e) || !canNavigate(shell, origin, dataSource)) {
                        return Status.CANCEL_STATUS;
                    }
                    UIUtils.asyncExec(() -> {
                        if (!LdapReferenceNavigation.isCanceled(monitor, dataSource, e)
                            && canNavigate(shell, origin, dataSource)
                            && window.getActivePage() != null) {
                            // The dialog runs on the UI thread, and only if neither cancellation
                            // nor closing happened while it was queued.
                            showError(DBWorkbench.getPlatformUI(), dn, e);
                        }
                    });
                    // The failure is reported through the dialog, not through the job's status.
                    return Status.OK_STATUS;
                }
            }
        };
        // Marks the job as user-started so the platform shows its progress to the user.
        job.setUser(true);
        job.schedule();
    }

    static boolean canNavigate(
        @Nullable Shell shell,
        @Nullable Control origin,
        @NotNull LdapDataSource dataSource
    ) {
        // True only while the shell and any origin control are alive and the container is
        // connected with this very data source instance as its current one.
        return shell != null
            && !shell.isDisposed()
            && (origin == null || !origin.isDisposed())
            && dataSource.getContainer().isConnected()
            && dataSource.getContainer().getDataSource() == dataSource;
    }

    static boolean isCanceled(
        @NotNull DBRProgressMonitor monitor,
        @NotNull LdapDataSource dataSource,
        @NotNull Throwable error
    ) {
        if (monitor.isCanceled()) {
            return true;
        }
        // Walks the cause chain so that a cancellation nested inside other exceptions still counts
        // as a cancel.
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof OperationCanceledException) {
                return true;
            }
            // Stops on an exception that reports itself as its own cause, so the walk cannot loop
            // on it.
            if (current.getCause() == current) {
                break;
            }
        }
        // Falls back to the platform's own check of whether this error means an execution on the
        // data source was cancelled.
        return DBExecUtils.isExecutionCanceled(dataSource, error);
    }

    static String createErrorMessage(@NotNull String dn, @NotNull Throwable error) {
        // Binds the DN as the first argument and the standard error text as the second into the
        // localized message.
        return NLS.bind(LdapMessages.reference_error_message, dn, GeneralUtils.makeStandardErrorMessage(error));
    }

    static void showError(
        @NotNull DBPPlatformUI platformUI,
        @NotNull String dn,
        @NotNull Throwable error
    ) {
        platformUI.showError(
            LdapMessages.reference_error_title,
            createErrorMessage(dn, error),
            error
        );
    }
}
