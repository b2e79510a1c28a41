/*
 * Shows a Netezza data source's server sessions in a session-manager viewer and adds toolbar
 * actions to drop a session, roll back its transaction and show only active sessions.
 * createEditorControl builds both kill actions before calling the base, and the viewer's toolbar
 * and selection code use them. Both actions call alterSessions with a "rollbackTrans" option: true
 * for rollback and false for drop. The show-active flag is kept in the viewer, persisted in its
 * dialog settings and returned from getSessionOptions.
 */
package com.renritor.db.netezza.ui.session;

import com.renritor.db.netezza.model.NetezzaDataSourceExt;
import com.renritor.db.netezza.model.session.NetezzaSession;
import com.renritor.db.netezza.model.session.NetezzaSessionManager;
import com.renritor.db.netezza.ui.NetezzaMessages;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSession;
import org.jkiss.dbeaver.model.admin.sessions.DBAServerSessionManager;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.ui.ActionUtils;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIIcon;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.views.session.AbstractSessionEditor;
import org.jkiss.dbeaver.ui.views.session.SessionManagerViewer;
import org.jkiss.utils.CommonUtils;

/**
 * Netezza session editor
 */
public class NetezzaSessionEditor extends AbstractSessionEditor
{
    private KillSessionAction dropSessionAction;
    private KillSessionAction rollbackTransaction;

    @Override
    public void createEditorControl(Composite parent) {
        // Both actions are created before the base control is built, so the fields are already set
        // when the viewer's toolbar and selection code use them.
        dropSessionAction = new KillSessionAction(true);
        rollbackTransaction = new KillSessionAction(false);
        super.createEditorControl(parent);
    }

    @Override
    protected SessionManagerViewer<?> createSessionViewer(DBCExecutionContext executionContext, Composite parent)
    {
        // The cast requires the context's data source to be a NetezzaDataSourceExt; any other data
        // source causes a ClassCastException here.
        NetezzaSessionManager sessionManager = new NetezzaSessionManager((NetezzaDataSourceExt) executionContext.getDataSource());
        return new SessionManagerViewer<NetezzaSession>(this, parent, sessionManager) {

            // The show-active filter for this viewer. It is read from settings, toggled by the
            // toolbar checkbox and consulted by getSessionOptions.
            private boolean justActive;

            @Override
            protected void contributeToToolbar(DBAServerSessionManager<?> sessionManager, IContributionManager contributionManager) {
                contributionManager.add(dropSessionAction);
                contributionManager.add(rollbackTransaction);

                contributionManager.add(new Separator());

                contributionManager.add(ActionUtils.makeActionContribution(
                    new Action(NetezzaMessages.session_editor_show_active, Action.AS_CHECK_BOX)
                {
                    {
                        setToolTipText(NetezzaMessages.session_editor_show_active_tip);
                        // The checkbox starts in whatever state justActive has when the toolbar is
                        // contributed, for example the value loadSettings restored.
                        setChecked(justActive);
                    }
                    @Override
                    public void run()
                    {
                        // Stores the new checkbox state before refreshing the editor, so the
                        // refresh sees the updated option.
                        justActive = isChecked();
                        refreshPart(NetezzaSessionEditor.this, true);
                    }
                }, true));
                contributionManager.add(new Separator());
            }

            @Override
            protected void onSessionSelect(DBAServerSession session)
            {
                super.onSessionSelect(session);

                // Drop needs only a selected session. Rollback also needs a non-empty active
                // query; for example, an idle session enables drop but not rollback. A null
                // selection disables both.
                dropSessionAction.setEnabled(session != null);
                rollbackTransaction.setEnabled(session != null && !CommonUtils.isEmpty(session.getActiveQuery()));
            }

            @Override
            public Map<String, Object> getSessionOptions()
            {
                if (justActive) {
                    // When the filter is on, the only option returned is justActive=true, and the
                    // base options are not merged in. When it is off, the base options are used
                    // unchanged.
                    return Collections.singletonMap("justActive", true);
                }
                return super.getSessionOptions();
            }

            @Override
            protected void loadSettings(IDialogSettings settings)
            {
                // The flag is restored before the base settings load, so it is already set if the
                // base loading uses the session options.
                justActive = CommonUtils.toBoolean(settings.get("justActive"));
                super.loadSettings(settings);
            }

            @Override
            protected void saveSettings(IDialogSettings settings)
            {
                super.saveSettings(settings);
                // The flag is written after the base settings under the same "justActive" key that
                // loadSettings reads.
                settings.put("justActive", justActive);
            }
        };
    }

    /**
     * One action class serves both buttons. dropSession chooses the label, icon and tooltip, and
     * the "rollbackTrans" value the action sends.
     */
    private class KillSessionAction extends Action {

        boolean dropSession;

        KillSessionAction(boolean dropSession) {
            super(dropSession ?  NetezzaMessages.session_editor_drop_session : NetezzaMessages.session_editor_rollback_transaction,
                dropSession ? UIUtils.getShardImageDescriptor("IMG_ELCL_STOP") : DBeaverIcons.getImageDescriptor(UIIcon.TXN_ROLLBACK));
            if (dropSession) {
                setToolTipText(NetezzaMessages.session_editor_drop_session_tip);
            } else {
                // The rollback button's tooltip is the aborting-transaction message, not the
                // rollback label.
                setToolTipText(NetezzaMessages.session_editor_aborting_transaction);
            }
            this.dropSession = dropSession;
        }

        @Override
        public void run() {
            List<DBAServerSession> sessions = getSessionsViewer().getSelectedSessions();
            // The action continues only if a selection list exists and the user confirms. The
            // confirm message inserts the action's text and the selected session list into its
            // placeholders.
            if (sessions != null && UIUtils.confirmAction(
                getSite().getShell(),
                getText(),
                NLS.bind(NetezzaMessages.editors_session_editor_confirm, getText(), sessions))) {
                // The option is the inverse of dropSession: the drop button sends
                // rollbackTrans=false, and the rollback button sends rollbackTrans=true for every
                // selected session.
                getSessionsViewer().alterSessions(sessions, Collections.singletonMap("rollbackTrans", !dropSession));
            }
        }
    }
}
