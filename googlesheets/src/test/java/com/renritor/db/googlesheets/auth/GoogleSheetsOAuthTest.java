/*
 * Tests the desktop OAuth sign-in of the Google Sheets driver without the network. Each exchange
 * or refresh test builds a transport that answers with one canned JSON reply, then reads the form
 * that was sent or checks whether the reply gives tokens, null or a DBException. The loopback test
 * starts a real callback server on a free port, sends it a code with its state, and reads that
 * code back through awaitCode. The last test runs GoogleSheetsOAuthModel with a subclass that
 * skips the token fetch, then checks where the tokens land in the connection configuration.
 */
package com.renritor.db.googlesheets.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.utils.oauth.OAuthUtils;
import org.jkiss.utils.oauth.code.OAuthCodeResponseHandler;
import org.junit.jupiter.api.Test;

/** The desktop sign-in: code exchange and refresh on a mock transport, the code through the loopback callback. */
class GoogleSheetsOAuthTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * Builds a mock request whose reply has the given status and JSON body; the same object later
     * gives back the body that was sent, through getContentAsString.
     */
    private static MockLowLevelHttpRequest request(int status, String json) {
        return new MockLowLevelHttpRequest().setResponse(new MockLowLevelHttpResponse().setStatusCode(status)
            .setContentType("application/json").setContent(json));
    }

    /**
     * The transport hands out this one request, so the test can read the form the call sent
     * through it.
     */
    private static MockHttpTransport transport(MockLowLevelHttpRequest request) {
        return new MockHttpTransport.Builder().setLowLevelHttpRequest(request).build();
    }

    private static GoogleSheetsOAuthCredentials credentials(String refreshToken) {
        GoogleSheetsOAuthCredentials credentials = new GoogleSheetsOAuthCredentials();
        // The id is padded with spaces; the exchange test expects client_id=client-1 in the form,
        // so the id is trimmed before it is sent.
        credentials.setClientId(" client-1 ");
        credentials.setRefreshToken(refreshToken);
        return credentials;
    }

    @Test
    void exchangesTheCodeWithItsVerifierAndNeedsARefreshToken() throws Exception {
        MockLowLevelHttpRequest request = request(200,
            "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"token_type\":\"bearer\",\"scope\":\"" + GoogleSheetsOAuth.SCOPE + "\"}");
        // No client secret is set in the credentials, only the client id.
        GoogleSheetsOAuth.Tokens tokens = GoogleSheetsOAuth.exchangeCode(MONITOR, transport(request), credentials(null),
            "http://localhost:5/oauth2/callback", "code-1", "verifier-1");
        assertEquals("a1", tokens.accessToken());
        assertEquals("r1", tokens.refreshToken());
        String form = request.getContentAsString();
        // The form must carry the authorization_code grant, the PKCE verifier and the trimmed id,
        // and no client_secret field.
        assertTrue(form.contains("grant_type=authorization_code") && form.contains("code_verifier=verifier-1")
            && form.contains("client_id=client-1") && !form.contains("client_secret"), form);

        // This reply has an access token but no refresh_token, and the exchange rejects it with a
        // DBException.
        assertThrows(DBException.class, () -> GoogleSheetsOAuth.exchangeCode(MONITOR,
            transport(request(200, "{\"access_token\":\"a1\",\"token_type\":\"Bearer\"}")), credentials(null), "r", "c", "v"));
    }

    @Test
    void refreshKeepsTheRefreshTokenAndGivesUpOnInvalidGrant() throws Exception {
        // A refresh reply carries no refresh_token.
        GoogleSheetsOAuth.Tokens tokens = GoogleSheetsOAuth.refresh(MONITOR,
            transport(request(200, "{\"access_token\":\"a2\",\"token_type\":\"Bearer\"}")), credentials("r1"));
        assertEquals("a2", tokens.accessToken());
        // The returned Tokens keep the refresh token from the credentials.
        assertEquals("r1", tokens.refreshToken());
        // An invalid_grant reply at 400 gives null, not an exception; invalid_client at 401 throws
        // instead.
        assertNull(GoogleSheetsOAuth.refresh(MONITOR, transport(request(400, "{\"error\":\"invalid_grant\"}")), credentials("r1")));
        assertThrows(DBException.class, () -> GoogleSheetsOAuth.refresh(MONITOR, transport(request(401, "{\"error\":\"invalid_client\"}")),
            credentials("r1")));
        // A successful reply whose scope is the spreadsheets URL shown here also ends in a
        // DBException.
        assertThrows(DBException.class, () -> GoogleSheetsOAuth.refresh(MONITOR, transport(request(200,
            "{\"access_token\":\"a3\",\"token_type\":\"Bearer\",\"scope\":\"https://www.googleapis.com/auth/spreadsheets\"}")), credentials("r1")));
    }

    @Test
    void theLoopbackCallbackHandsTheCodeOver() throws Exception {
        String url = GoogleSheetsOAuth.authorizationUrl(credentials(null), "http://localhost:5/cb", "verifier-2", "state-2");
        // The URL starts at AUTH_URL and carries the PKCE challenge computed from the verifier.
        assertTrue(url.startsWith(GoogleSheetsOAuth.AUTH_URL) && url.contains(OAuthUtils.generateCodeChallenge("verifier-2")), url);
        // Port 0 lets the server take a free port, read back through getLocalPort. The expected
        // state equals the one put into the query below, and try-with-resources closes the server.
        try (OAuthCodeResponseHandler callback = new OAuthCodeResponseHandler(0, "/oauth2/callback", "state-2", "signed in")) {
            callback.initServer();
            HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create(GoogleSheetsOAuth.redirectUri(callback.getLocalPort()) + "?code=code-2&state=state-2")).build(),
                HttpResponse.BodyHandlers.ofString());
            // The page the browser receives is the text given to the handler.
            assertEquals("signed in", page.body());
            // The second future is never completed here, so the code comes from the callback's
            // future.
            assertEquals("code-2", GoogleSheetsOAuth.awaitCode(MONITOR, callback.requestCode(), new CompletableFuture<>()));
        }
    }

    @Test
    void signInPutsTheAccessTokenIntoTheConnectionAndKeepsTheRefreshTokenWhenSaved() throws Exception {
        // Password saving is on, so the refresh token is kept in the connection configuration.
        DataSourceDescriptor container = new DataSourceDescriptor("sheets", null, null, new DBPConnectionConfiguration());
        container.setSavePassword(true);
        container.getConnectionConfiguration().setAuthProperty(GoogleSheetsOAuthModel.CLIENT_ID, "client-1");
        // A dynamic proxy implements DBPDataSource. getContainer returns the descriptor, and every
        // other method returns null.
        DBPDataSource dataSource = (DBPDataSource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {DBPDataSource.class},
            (proxy, method, args) -> method.getName().equals("getContainer") ? container : null);
        // Overriding acquireTokens skips the browser and the network, so initAuthentication
        // receives fixed tokens.
        GoogleSheetsOAuthModel model = new GoogleSheetsOAuthModel() {
            @Override
            GoogleSheetsOAuth.Tokens acquireTokens(org.jkiss.dbeaver.model.runtime.DBRProgressMonitor monitor,
                                                   GoogleSheetsOAuthCredentials credentials) {
                return new GoogleSheetsOAuth.Tokens("access-3", "refresh-3");
            }
        };
        DBPConnectionConfiguration configuration = container.getConnectionConfiguration();
        Properties properties = new Properties();
        GoogleSheetsOAuthCredentials credentials = model.loadCredentials(container, configuration);
        // The access token goes into the driver properties under accessToken. The credentials
        // become the session of the configuration, and the refresh token is stored as an auth
        // property.
        model.initAuthentication(MONITOR, dataSource, credentials, configuration, properties);
        assertEquals("access-3", properties.getProperty("accessToken"));
        assertSame(credentials, GoogleSheetsOAuthModel.getSession(configuration));
        assertEquals("refresh-3", configuration.getAuthProperty("googlesheets.refreshToken"));
        // A new load reads the stored refresh token back.
        assertEquals("refresh-3", model.loadCredentials(container, configuration).getRefreshToken());

        // Once the authorization is cleared, the next load finds no refresh token.
        GoogleSheetsOAuthModel.clearAuthorization(configuration);
        assertNull(model.loadCredentials(container, configuration).getRefreshToken());
    }
}
