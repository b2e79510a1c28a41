// Stand-in for the host platform: the editor of a server's sessions, opened on a data source's execution context.
package org.jkiss.dbeaver.ui.views.session;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.ui.IRefreshablePart;

public abstract class AbstractSessionEditor implements IRefreshablePart {

    /** Where the editor is shown. */
    public interface Site {
        Shell getShell();
    }

    private DBCExecutionContext executionContext;
    private Composite parent;
    private SessionManagerViewer<?> sessionsViewer;

    public void init(DBCExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public void createPartControl(Composite parent) {
        this.parent = parent;
        createEditorControl(parent);
    }

    /** Builds the session viewer and lists the sessions. */
    public void createEditorControl(Composite parent) {
        sessionsViewer = createSessionViewer(executionContext, parent);
        sessionsViewer.refreshSessions();
    }

    protected abstract SessionManagerViewer<?> createSessionViewer(DBCExecutionContext executionContext, Composite parent);

    @SuppressWarnings("rawtypes")
    public SessionManagerViewer getSessionsViewer() {
        return sessionsViewer;
    }

    @Override
    public RefreshResult refreshPart(Object source, boolean force) {
        sessionsViewer.refreshSessions();
        return RefreshResult.REFRESHED;
    }

    public Site getSite() {
        return parent::getShell;
    }

    public void setFocus() {
    }

    public void dispose() {
    }
}
