/*
 * Connects DBeaver's auth-model lifecycle to the Google OAuth flow. The client ID and secret live
 * in auth properties. The refresh token is kept in two places: a saved auth property paired with
 * the granted scope, and a session runtime attribute holding the credentials of the last sign-in.
 * loadCredentials lets the session override the saved token when the client matches, and
 * initAuthentication signs in, writes the session and, when passwords are saved, writes the stored
 * configuration too. saveCredentials drops stored authorization whenever the client changes or
 * passwords are not saved, and the access token enters the connection properties only in
 * initAuthentication.
 */
package com.renritor.db.googlesheets.auth;

import java.util.Objects;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class GoogleSheetsOAuthModel implements DBAAuthModel<GoogleSheetsOAuthCredentials> {
    public static final String ID = "googlesheets_oauth";
    public static final String CLIENT_ID = "googlesheets.clientId";
    public static final String CLIENT_SECRET = "googlesheets.clientSecret";
    private static final String REFRESH_TOKEN = "googlesheets.refreshToken";
    /**
     * Saved together with the refresh token; a saved token is reused only when this value equals
     * the current scope string.
     */
    static final String GRANTED_SCOPE = "googlesheets.grantedScope";
    private static final String SESSION = "googlesheets.oauthSession";
    /**
     * Driver property name for the access token. It is removed in several places so that it never
     * outlives one authentication.
     */
    private static final String ACCESS_TOKEN = "accessToken";
    private static final Log log = Log.getLog(GoogleSheetsOAuthModel.class);

    @Override
    public GoogleSheetsOAuthCredentials createCredentials() {
        return new GoogleSheetsOAuthCredentials();
    }

    @Override
    public GoogleSheetsOAuthCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        GoogleSheetsOAuthCredentials credentials = createCredentials();
        credentials.setClientId(configuration.getAuthProperty(CLIENT_ID));
        credentials.setClientSecret(configuration.getAuthProperty(CLIENT_SECRET));
        // For example, if the stored scope string differs from SCOPE, the saved refresh token is
        // ignored and connect goes to browser sign-in.
        if (GoogleSheetsOAuth.SCOPE.equals(configuration.getAuthProperty(GRANTED_SCOPE))) {
            credentials.setRefreshToken(configuration.getAuthProperty(REFRESH_TOKEN));
        }

        GoogleSheetsOAuthCredentials session = getSession(configuration);
        // A session for the same ID and secret takes precedence. This includes a session with a
        // null token set by clearAuthorization, which suppresses the saved token.
        if (session != null && sameClient(credentials, session)) {
            credentials.setRefreshToken(session.getRefreshToken());
        }
        return credentials;
    }

    @Override
    public void saveCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, GoogleSheetsOAuthCredentials credentials) {
        // Values are compared through notEmpty because the credentials never hold null. A change
        // to either the ID or the secret invalidates the saved token and scope.
        if (!Objects.equals(credentials.getClientId(), CommonUtils.notEmpty(configuration.getAuthProperty(CLIENT_ID)))
                || !Objects.equals(credentials.getClientSecret(), CommonUtils.notEmpty(configuration.getAuthProperty(CLIENT_SECRET)))) {
            clearSavedAuthorization(configuration);
        }
        configuration.setAuthProperty(CLIENT_ID, credentials.getClientId());
        configuration.setAuthProperty(CLIENT_SECRET, credentials.getClientSecret());
        configuration.setAuthProperty("googlesheets.callbackPort", null);

        // When passwords are not saved, nothing of the authorization stays in the auth properties;
        // it is kept only in the session.
        if (!dataSource.isSavePassword()) {
            clearSavedAuthorization(configuration);
        }
        GoogleSheetsOAuthCredentials session = getSession(configuration);
        // A session from another client is dropped. One from the same client is written back only
        // if passwords are saved.
        if (session != null && sameClient(credentials, session)) {
            if (dataSource.isSavePassword()) {
                saveAuthorization(configuration, session);
            }
        } else {
            configuration.removeRuntimeAttribute(SESSION);
        }
    }

    /**
     * Clears the saved values and installs a session with the current client and no refresh token.
     * The next loadCredentials then yields no token, so connect has to open the browser.
     */
    public static void clearAuthorization(DBPConnectionConfiguration configuration) {
        clearSavedAuthorization(configuration);
        GoogleSheetsOAuthCredentials session = new GoogleSheetsOAuthCredentials();
        session.setClientId(configuration.getAuthProperty(CLIENT_ID));
        session.setClientSecret(configuration.getAuthProperty(CLIENT_SECRET));
        configuration.setRuntimeAttribute(SESSION, session);
    }

    /**
     * Removes the session only if it has no refresh token, such as the one from clearAuthorization
     * when no sign-in followed; a signed-in session is kept.
     */
    public static void clearPendingAuthorization(DBPConnectionConfiguration configuration) {
        GoogleSheetsOAuthCredentials session = getSession(configuration);
        if (session != null && CommonUtils.isEmpty(session.getRefreshToken())) {
            configuration.removeRuntimeAttribute(SESSION);
        }
    }

    private static void clearSavedAuthorization(DBPConnectionConfiguration configuration) {
        configuration.setAuthProperty(REFRESH_TOKEN, null);
        configuration.setAuthProperty(GRANTED_SCOPE, null);
    }

    private static void saveAuthorization(
            DBPConnectionConfiguration configuration,
            GoogleSheetsOAuthCredentials session
    ) {
        configuration.setAuthProperty(REFRESH_TOKEN, session.getRefreshToken());
        // The scope is recorded only alongside a non-empty token, so an empty token leaves nothing
        // that loadCredentials would accept.
        configuration.setAuthProperty(GRANTED_SCOPE,
                CommonUtils.isEmpty(session.getRefreshToken()) ? null : GoogleSheetsOAuth.SCOPE);
    }

    public static GoogleSheetsOAuthCredentials getSession(DBPConnectionConfiguration configuration) {
        return configuration.getRuntimeAttribute(SESSION) instanceof GoogleSheetsOAuthCredentials session ? session : null;
    }

    @Override
    public Object initAuthentication(
            DBRProgressMonitor monitor,
            DBPDataSource dataSource,
            GoogleSheetsOAuthCredentials credentials,
            DBPConnectionConfiguration configuration,
            Properties connProperties
    ) throws DBException {
        // Removed first so that a failed sign-in leaves no stale token in the properties.
        connProperties.remove(ACCESS_TOKEN);
        GoogleSheetsOAuth.Tokens tokens = acquireTokens(monitor, credentials);
        credentials.setRefreshToken(tokens.refreshToken());
        // The same credentials object becomes the session, so later loadCredentials calls reuse
        // its refresh token.
        configuration.setRuntimeAttribute(SESSION, credentials);

        DBPDataSourceContainer container = dataSource.getContainer();
        if (container.isSavePassword()) {
            saveAuthorization(configuration, credentials);
            // For temporary containers, only the runtime configuration is updated. For other
            // containers the persisted configuration is updated too, but only when its stored
            // client matches, and a persist failure is logged rather than failing the connection.
            if (!container.isTemporary()) {
                DBPConnectionConfiguration saved = container.getConnectionConfiguration();
                if (sameClient(credentials, loadCredentials(container, saved))) {
                    saveAuthorization(saved, credentials);
                    try {
                        container.persistConfiguration();
                    } catch (Exception e) {
                        log.warn("Could not save Google Sheets authorization; sign-in may be required after restart");
                    }
                }
            }
        } else {
            // When passwords are not saved, both the runtime configuration and the container's
            // stored configuration lose any saved token.
            clearSavedAuthorization(configuration);
            clearSavedAuthorization(container.getConnectionConfiguration());
        }
        connProperties.setProperty(ACCESS_TOKEN, tokens.accessToken());
        return credentials;
    }

    GoogleSheetsOAuth.Tokens acquireTokens(DBRProgressMonitor monitor, GoogleSheetsOAuthCredentials credentials)
            throws DBException {
        return GoogleSheetsOAuth.connect(monitor, credentials);
    }

    public void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {
        connProperties.remove(ACCESS_TOKEN);
    }

    @Override
    public void refreshCredentials(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, GoogleSheetsOAuthCredentials credentials) {
    }

    @Override
    public void collectConnectionProperties(DBPDataSourceContainer dataSource, GoogleSheetsOAuthCredentials credentials, DBPConnectionConfiguration configuration, Properties properties, boolean collectSecuredProps) {
        // The access token is never collected here, so it reaches the driver only through
        // initAuthentication.
        properties.remove(ACCESS_TOKEN);
    }

    private static boolean sameClient(GoogleSheetsOAuthCredentials left, GoogleSheetsOAuthCredentials right) {
        return left.getClientId().equals(right.getClientId())
                && left.getClientSecret().equals(right.getClientSecret());
    }
}
