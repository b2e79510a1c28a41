/*
 * Provides the OAuth sign-in form for a Google Sheets connection. loadSettings fills the
 * observable fields from the stored credentials and the current session, and edits report back
 * through onChange. saveSettings writes the Client ID, Client Secret and remember flag back to the
 * data source. Two fields carry state between calls: loadedConfiguration, set by loadSettings and
 * used by the listeners, and sessionBeforeSignIn, captured when Sign in again is ticked. The
 * listeners act on a configuration only after loadSettings has run.
 */
package com.renritor.db.googlesheets.ui.auth;

import com.renritor.db.googlesheets.auth.GoogleSheetsOAuthCredentials;
import com.renritor.db.googlesheets.auth.GoogleSheetsOAuthModel;
import com.renritor.db.googlesheets.ui.GoogleSheetsUIMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.IObjectPropertyConfigurator;
import org.jkiss.dbeaver.ui.forms.UIAlignX;
import org.jkiss.dbeaver.ui.forms.UIAlignY;
import org.jkiss.dbeaver.ui.forms.UIGrowX;
import org.jkiss.dbeaver.ui.forms.UIGrowY;
import org.jkiss.dbeaver.ui.forms.UIObservable;
import org.jkiss.dbeaver.ui.forms.UIPanelBuilder;
import org.jkiss.utils.CommonUtils;

/**
 * Built-in OAuth2 credential form: Client ID / Client Secret saved to the data
 * source, plus a "Sign in again" option that discards the current authorization.
 */
public class GoogleSheetsOAuthConfigurator implements IObjectPropertyConfigurator<DBAAuthModel<?>, DBPDataSourceContainer> {

    /**
     * Form state bound to the widgets; each field starts empty or false until loadSettings runs.
     */
    private final UIObservable<String> clientId = UIObservable.of("");
    private final UIObservable<String> clientSecret = UIObservable.of("");
    private final UIObservable<Boolean> remember = UIObservable.of(false);
    private final UIObservable<Boolean> signInAgain = UIObservable.of(false);

    /** The data source configuration this wizard page works on. */
    private DBPConnectionConfiguration loadedConfiguration;
    /** Session present when "Sign in again" was checked; an unchanged session on save means no new sign-in happened. */
    private GoogleSheetsOAuthCredentials sessionBeforeSignIn;

    @Override
    public void createControl(Composite parent, DBAAuthModel<?> object, Runnable onChange) {
        Control panel = UIPanelBuilder.build(parent, pb -> pb
            .row(GoogleSheetsUIMessages.oauth_client_id, rb ->
                rb.textField(clientId, tb -> tb.grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)))
            .row(GoogleSheetsUIMessages.oauth_client_secret, rb ->
                rb.passwordField(clientSecret, tb -> tb.grow(UIGrowX.ALWAYS).align(UIAlignX.FILL)))
            .row(rb -> rb.checkBox(GoogleSheetsUIMessages.oauth_remember, remember))
            .row(rb -> rb.checkBox(GoogleSheetsUIMessages.oauth_sign_in_again, signInAgain))
            .row(rb -> rb.panel(info ->
                info.grow(UIGrowX.ALWAYS, UIGrowY.ALWAYS).align(UIAlignX.FILL, UIAlignY.FILL)
                    .row(row -> row
                        .label(lb -> lb.image(DBIcon.SMALL_INFO).align(UIAlignY.TOP))
                        .label(lb -> lb
                            .text(GoogleSheetsUIMessages.oauth_description)
                            .wrap()
                            .grow(UIGrowX.ALWAYS, UIGrowY.ALWAYS)
                            .align(UIAlignX.FILL, UIAlignY.FILL))))));
        // Spans both columns of the parent's grid and takes extra space in both directions.
        panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // Drop any pending authorization when the dialog closes.
        parent.getShell().addDisposeListener(e -> {
            // Skipped if loadSettings never ran, since there is then no configuration to clear.
            if (loadedConfiguration != null) {
                GoogleSheetsOAuthModel.clearPendingAuthorization(loadedConfiguration);
            }
        });

        // Each edit calls onChange so the host learns that the form changed.
        clientId.addChangeListener((prev, value) -> onChange.run());
        clientSecret.addChangeListener((prev, value) -> onChange.run());
        remember.addChangeListener((prev, value) -> onChange.run());

        signInAgain.addChangeListener((prev, value) -> {
            // Ticking the box records the current session, and unticking it leaves the earlier
            // snapshot in place.
            if (value && loadedConfiguration != null) {
                sessionBeforeSignIn = GoogleSheetsOAuthModel.getSession(loadedConfiguration);
            }
            onChange.run();
        });
    }

    @Override
    public void loadSettings(DBPDataSourceContainer dataSource) {
        loadedConfiguration = dataSource.getConnectionConfiguration();
        GoogleSheetsOAuthCredentials credentials = new GoogleSheetsOAuthModel()
            .loadCredentials(dataSource, loadedConfiguration);
        clientId.set(credentials.getClientId());
        clientSecret.set(credentials.getClientSecret());
        remember.set(dataSource.isSavePassword());
        // A session without a refresh token needs a new sign-in.
        GoogleSheetsOAuthCredentials session = GoogleSheetsOAuthModel.getSession(loadedConfiguration);
        // For example, a session with an empty refresh token loads with the box ticked, while no
        // session, or a session that has a refresh token, leaves it unticked.
        signInAgain.set(session != null && CommonUtils.isEmpty(session.getRefreshToken()));
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        GoogleSheetsOAuthModel model = new GoogleSheetsOAuthModel();
        DBPConnectionConfiguration configuration = dataSource.getConnectionConfiguration();

        // Credentials are rebuilt from the form fields on each save rather than edited from the
        // loaded ones.
        GoogleSheetsOAuthCredentials credentials = model.createCredentials();
        credentials.setClientId(clientId.get());
        credentials.setClientSecret(clientSecret.get());
        dataSource.setSavePassword(remember.get());
        model.saveCredentials(dataSource, configuration, credentials);

        // Keep a session signed in since "Sign in again" was checked;
        // otherwise drop the authorization.
        if (signInAgain.get()) {
            GoogleSheetsOAuthCredentials session = GoogleSheetsOAuthModel.getSession(configuration);
            // The authorization is cleared when there is no session, when the session is the same
            // object captured at tick time (a reference comparison, meaning no new sign-in
            // replaced it), or when it has no refresh token. For example, if the user ticks the
            // box, signs in and gets a new session with a refresh token, then saves, the else
            // branch runs.
            if (session == null || session == sessionBeforeSignIn || CommonUtils.isEmpty(session.getRefreshToken())) {
                GoogleSheetsOAuthModel.clearAuthorization(configuration);
            } else {
                // Unticking after a successful new sign-in keeps a later save from clearing the
                // fresh session.
                signInAgain.set(false);
            }
        }
    }

    @Override
    public void resetSettings(DBPDataSourceContainer dataSource) {
        // Reset reloads from the data source and discards unsaved edits.
        loadSettings(dataSource);
    }

    /**
     * Complete once a Client ID is entered.
     */
    public boolean isComplete() {
        // Only the Client ID is required. A blank or whitespace-only value keeps the form
        // incomplete, while the secret may stay empty.
        return !clientId.get().isBlank();
    }
}
