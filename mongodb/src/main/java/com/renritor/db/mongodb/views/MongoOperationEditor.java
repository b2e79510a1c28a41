/*
 * Lists server operations of a MongoDB data source in a session viewer and adds two toolbar
 * actions: kill the selected operation, and switch between active and all connections.
 * createSessionViewer builds both actions, gets the session manager from the data source and wraps
 * it in a viewer subclass. Each time that viewer loads sessions, it passes the current showAll
 * flag as an option. The show-all action flips the flag and refreshes, so the next load uses the
 * new value. Kill is enabled only while a session is selected.
 */
package com.renritor.db.mongodb.views;

import java.util.Collections;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.AbstractDataSource;
import org.jkiss.dbeaver.ui.IRefreshablePart;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.views.session.AbstractSessionEditor;
import org.jkiss.dbeaver.ui.views.session.SessionManagerViewer;

/**
 * MongoDB Sessions editor.
 */
public class MongoOperationEditor extends AbstractSessionEditor {

    private SessionManagerViewer sessionsViewer;

    private KillSessionAction killSessionAction;
    private ShowAllConnectionsAction showAllConnectionsAction;

    /**
     * Read by getSessionOptions on every refresh and changed only by ShowAllConnectionsAction.
     */
    private boolean showAll = false;

    @Override
    public void dispose() {
        sessionsViewer.dispose();
        super.dispose();
    }

    @Override
    protected SessionManagerViewer<?> createSessionViewer(DBCExecutionContext executionContext, Composite parent) {
        // The actions are created before the viewer, because its toolbar contribution and
        // selection handler refer to them.
        killSessionAction = new KillSessionAction();
        showAllConnectionsAction = new ShowAllConnectionsAction();

        // The session manager comes from the data source's getAdapter, after casting the data
        // source to AbstractDataSource.
        final DBAServerSessionManager<DBAServerSession> manager = ((AbstractDataSource) executionContext.getDataSource()).getAdapter(DBAServerSessionManager.class);

        sessionsViewer = new SessionManagerViewer<DBAServerSession>(this, parent, manager) {
            @Override
            protected void contributeToToolbar(DBAServerSessionManager<?> sessionManager, IContributionManager contributionManager) {
                contributionManager.add(killSessionAction);
                contributionManager.add(showAllConnectionsAction);
                contributionManager.add(new Separator());
            }

            @Override
            protected Map<String, Object> getSessionOptions() {
                // Every session load receives {"showAll": true} or {"showAll": false}, matching
                // the current toggle.
                return Map.of("showAll", showAll);
            }

            @Override
            protected void onSessionSelect(DBAServerSession session) {
                super.onSessionSelect(session);
                // Selecting nothing passes null here, which disables the kill action.
                killSessionAction.setEnabled(session != null);
            }
        };
        // The list is loaded once right away, so the editor does not open empty.
        sessionsViewer.refreshSessions();

        return sessionsViewer;
    }

    @Override
    public IRefreshablePart.RefreshResult refreshPart(Object source, boolean force) {
        sessionsViewer.refreshSessions();
        // Every refresh reports REFRESHED, whatever the source or the force flag.
        return IRefreshablePart.RefreshResult.REFRESHED;
    }

    @Override
    public void setFocus() {
        if (sessionsViewer != null) {
            sessionsViewer.getControl().setFocus();
        }
    }

    private class KillSessionAction extends Action {
        KillSessionAction() {
            super("Kill operation", UIUtils.getShardImageDescriptor("IMG_ELCL_STOP"));
        }

        @Override
        public void run() {
            DBAServerSession session = sessionsViewer.getSelectedSession();
            // The confirmation names only the focused session's id, but the alter call then sends
            // kill=TRUE for every selected session.
            if (session != null &&
                UIUtils.confirmAction(getSite().getShell(), getText(),
                    "Do you want to kill operation " + session.getSessionId() + "?"))
            {
                sessionsViewer.alterSessions(
                    sessionsViewer.getSelectedSessions(),
                    Collections.singletonMap(
                        "kill",
                        Boolean.TRUE));
            }
        }
    }

    private class ShowAllConnectionsAction extends Action {
        ShowAllConnectionsAction() {
            super("Show Active/All Connections", UIUtils.getShardImageDescriptor("IMG_DEF_VIEW"));
        }

        @Override
        public void run() {
            // Flips the flag and reloads the session list, which the viewer asks for with it.
            showAll = !showAll;
            sessionsViewer.refreshSessions();
        }
    }
}
