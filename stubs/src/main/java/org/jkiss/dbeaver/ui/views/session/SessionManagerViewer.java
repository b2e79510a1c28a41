// Stand-in for the host platform: a toolbar and a table of the sessions a session manager lists. Its
// settings live as long as the program.
package org.jkiss.dbeaver.ui.views.session;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.ui.IRefreshablePart;
import org.jkiss.dbeaver.ui.UIUtils;

public class SessionManagerViewer<SESSION extends DBAServerSession> {

    private static final IDialogSettings SETTINGS = new DialogSettings("sessions");

    private final DBAServerSessionManager<SESSION> sessionManager;
    private final Composite composite;
    private final Table table;

    public SessionManagerViewer(AbstractSessionEditor part, Composite parent, DBAServerSessionManager<SESSION> sessionManager) {
        this.sessionManager = sessionManager;
        loadSettings(SETTINGS);
        composite = UIUtils.createComposite(parent, 1);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
        contributeToToolbar(sessionManager, toolBar);
        toolBar.createControl(composite);
        table = new Table(composite, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 700;
        gd.heightHint = 250;
        table.setLayoutData(gd);
        for (String title : new String[] {"Id", "Session"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(title.equals("Id") ? 80 : 600);
        }
        table.addListener(SWT.Selection, e -> onSessionSelect(getSelectedSession()));
    }

    protected void contributeToToolbar(DBAServerSessionManager<?> sessionManager, IContributionManager contributionManager) {
    }

    protected void onSessionSelect(DBAServerSession session) {
    }

    /** The options the session manager lists the sessions with. */
    protected Map<String, Object> getSessionOptions() {
        return Map.of();
    }

    protected void loadSettings(IDialogSettings settings) {
    }

    protected void saveSettings(IDialogSettings settings) {
    }

    public Control getControl() {
        return composite;
    }

    public IRefreshablePart.RefreshResult refreshPart(Object source, boolean force) {
        refreshSessions();
        return IRefreshablePart.RefreshResult.REFRESHED;
    }

    /**
     * Sessions are read on the calling thread, and the table is filled before this returns;
     * DBeaver's own viewer loads them in a background job.
     */
    public void refreshSessions() {
        table.removeAll();
        try {
            for (SESSION session : sessionManager.getSessions(getSessionOptions())) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[] {String.valueOf(session.getSessionId()), session.toString()});
                item.setData(session);
            }
        } catch (DBException e) {
            MessageDialog.openError(composite.getShell(), "Sessions", e.getMessage());
        }
        onSessionSelect(getSelectedSession());
    }

    public SESSION getSelectedSession() {
        List<SESSION> selected = getSelectedSessions();
        return selected.isEmpty() ? null : selected.getFirst();
    }

    @SuppressWarnings("unchecked")
    public List<SESSION> getSelectedSessions() {
        List<SESSION> selected = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            selected.add((SESSION) item.getData());
        }
        return selected;
    }

    public void alterSessions(List<SESSION> sessions, Map<String, Object> options) {
        try {
            sessionManager.alterSessions(sessions, options);
        } catch (DBException e) {
            MessageDialog.openError(composite.getShell(), "Sessions", e.getMessage());
        }
        refreshSessions();
    }

    public void dispose() {
        saveSettings(SETTINGS);
        composite.dispose();
    }
}
