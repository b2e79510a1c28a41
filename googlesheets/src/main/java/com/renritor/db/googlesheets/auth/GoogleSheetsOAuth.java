/*
 * Obtains Google OAuth access and refresh tokens for the Sheets connection, using the
 * authorization-code flow with a code verifier, the system browser and a local loopback callback.
 * connect first tries the stored refresh token. Only when Google rejects that token as an invalid
 * grant does it fall back to authorize, which opens the browser, waits for the callback code and
 * exchanges it. Both paths post a form to the token endpoint through requestTokens, which checks
 * the token type and the granted scopes. One HTTP transport is created per connect call and shut
 * down when it returns, and the monitor and thread interrupt flag are checked between steps so the
 * flow stops early.
 */
package com.renritor.db.googlesheets.auth;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.gson.GsonFactory;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.access.DBAuthUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceAuth;
import org.jkiss.utils.oauth.OAuthUtils;
import org.jkiss.utils.oauth.code.OAuthCodeResponseHandler;
import org.jkiss.utils.oauth.code.OAuthRequestURLBuilder;

final class GoogleSheetsOAuth {
    static final String AUTH_URL = "https://accounts.google.com/o/oauth2/v2/auth";
    static final String TOKEN_URL = "https://oauth2.googleapis.com/token";
    /**
     * Two space-separated scopes. requestTokens splits this on spaces and requires every part in
     * the granted scope, and the auth model stores the same string next to a saved refresh token
     * so it can detect a scope change.
     */
    static final String SCOPE =
            "https://www.googleapis.com/auth/spreadsheets "
                    + "https://www.googleapis.com/auth/drive.metadata.readonly";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout of token requests.
     */
    private static final int HTTP_TIMEOUT = 30_000;
    /**
     * Upper bound for awaitCode; with its 200 ms polls, this allows up to 900 attempts before
     * timing out.
     */
    private static final int LOGIN_TIMEOUT_SECONDS = 180;
    private static final String CALLBACK_PATH = "/oauth2/callback";

    private GoogleSheetsOAuth() {
    }

    /**
     * toString returns a fixed label, so printing or logging a Tokens value never shows either
     * token.
     */
    record Tokens(String accessToken, String refreshToken) {
        @Override
        public String toString() {
            return "Google Sheets OAuth tokens";
        }
    }

    /**
     * Only a non-blank client ID is required. A stored refresh token is tried first; a null result
     * means Google answered invalid_grant, and the browser flow runs instead. Any other refresh
     * failure is thrown rather than retried through the browser. The returned refresh token is
     * non-null on both paths, because refresh falls back to the stored token and exchangeCode
     * rejects a missing one.
     */
    static Tokens connect(DBRProgressMonitor monitor, GoogleSheetsOAuthCredentials credentials) throws DBException {
        if (!credentials.isComplete()) {
            throw new DBException("Google OAuth Desktop app client ID is required");
        }
        checkCanceled(monitor);

        HttpTransport transport = new NetHttpTransport();
        try {
            if (credentials.getRefreshToken() != null) {
                Tokens refreshed = refresh(monitor, transport, credentials);
                if (refreshed != null) {
                    return refreshed;
                }
            }
            return authorize(monitor, transport, credentials);
        } finally {
            try {
                transport.shutdown();
            } catch (IOException ignored) {
                // Ignore.
            }
        }
    }

    /**
     * The state value lets the callback handler match the response, and the challenge is derived
     * from the verifier that exchangeCode later sends. access_type=offline requests a refresh
     * token, and prompt=consent shows the consent screen again so a refresh token is issued for a
     * returning user too.
     */
    static String authorizationUrl(
            GoogleSheetsOAuthCredentials credentials,
            String redirectUri,
            String verifier,
            String state
    ) throws IOException {
        return new OAuthRequestURLBuilder(AUTH_URL)
                .withClientId(credentials.getClientId())
                .withRedirectURI(redirectUri)
                .withScope(SCOPE)
                .withState(state)
                .withCodeChallenge(OAuthUtils.generateCodeChallenge(verifier))
                .disableNonce()
                .withParam("access_type", "offline")
                .withParam("prompt", "consent")
                .build();
    }

    private static Tokens authorize(
            DBRProgressMonitor monitor,
            HttpTransport transport,
            GoogleSheetsOAuthCredentials credentials
    ) throws DBException {
        UIServiceAuth ui = DBWorkbench.getService(UIServiceAuth.class);
        // Browser sign-in needs the auth UI service and a local, non-distributed, non-headless
        // workbench; anything else fails here before a server is opened.
        if (ui == null || DBWorkbench.isDistributed() || DBWorkbench.getPlatform().getApplication().isHeadlessMode()) {
            throw new DBException("Google Sheets browser authorization requires a standalone desktop application");
        }
        String verifier = OAuthUtils.generateCodeVerifier();
        String state = OAuthUtils.generateRandomUrlSafeValue(32);
        CompletableFuture<Void> completion = new CompletableFuture<>();
        // Port 0 is passed and the real port is read back after initServer, so the redirect URI
        // can only be built once the server has started. try-with-resources closes the handler on
        // every path.
        try (OAuthCodeResponseHandler callback = new OAuthCodeResponseHandler(
                0,
                CALLBACK_PATH,
                state,
                DBAuthUtils.getExternalBrowserSuccessResponse("Google Sheets")
        )) {
            callback.initServer();
            String redirectUri = redirectUri(callback.getLocalPort());
            // The completion future is shared with the popup, and its cancellation is checked
            // while waiting and again after the exchange.
            ui.showBrowserPopup(URI.create(authorizationUrl(credentials, redirectUri, verifier, state)), completion);
            String code = awaitCode(monitor, callback.requestCode(), completion);
            // The code is exchanged even if the popup was cancelled in the meantime; the check
            // below then discards the tokens.
            Tokens tokens = exchangeCode(monitor, transport, credentials, redirectUri, code, verifier);
            if (completion.isCancelled()) {
                throw new DBException("Google authorization was canceled");
            }
            return tokens;
        } catch (IOException e) {
            throw new DBException("Cannot start Google authorization callback on the local loopback interface");
        } catch (UnsupportedOperationException e) {
            throw new DBException("Browser authorization is not supported by this application");
        } finally {
            // Completing the future on every exit path marks the flow as finished for the popup;
            // if the future was already cancelled, this call has no effect.
            completion.complete(null);
        }
    }

    /**
     * For example, port 53123 gives plain http to localhost:53123 followed by the callback path.
     */
    static String redirectUri(int port) {
        return "http://localhost:" + port + CALLBACK_PATH;
    }

    static String awaitCode(
            DBRProgressMonitor monitor,
            Future<String> code,
            CompletableFuture<Void> completion
    ) throws DBException {
        // The deadline uses monotonic nanoTime, so wall-clock changes do not shorten or extend the
        // 180 second wait.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(LOGIN_TIMEOUT_SECONDS);
        while (System.nanoTime() < deadline) {
            checkCanceled(monitor);
            if (completion.isCancelled()) {
                throw new DBException("Google authorization was canceled");
            }
            try {
                // Short 200 ms waits let monitor cancellation and popup cancellation be noticed
                // between polls; a timeout just loops again.
                return code.get(200, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                continue;
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the conversion to DBException, so callers
                // still see the interrupt.
                Thread.currentThread().interrupt();
                throw new DBException("Google authorization was interrupted");
            } catch (ExecutionException | CancellationException e) {
                throw new DBException("Google authorization was denied or canceled");
            }
        }
        throw new DBException("Google authorization timed out");
    }

    static Tokens exchangeCode(
            DBRProgressMonitor monitor,
            HttpTransport transport,
            GoogleSheetsOAuthCredentials credentials,
            String redirectUri,
            String code,
            String verifier
    ) throws DBException {
        Map<String, String> form = clientForm(credentials);
        form.put("grant_type", "authorization_code");
        form.put("code", code);
        form.put("code_verifier", verifier);
        form.put("redirect_uri", redirectUri);
        // No previous refresh token is passed, so a response without one yields a null refresh
        // token, which is rejected below. refreshing=false makes every HTTP error throw instead of
        // returning null.
        Tokens tokens = requestTokens(monitor, transport, form, null, false);
        if (tokens == null || tokens.refreshToken() == null) {
            throw new DBException("Google did not return a refresh token; grant offline access and sign in again");
        }
        return tokens;
    }

    static Tokens refresh(
            DBRProgressMonitor monitor,
            HttpTransport transport,
            GoogleSheetsOAuthCredentials credentials
    ) throws DBException {
        Map<String, String> form = clientForm(credentials);
        form.put("grant_type", "refresh_token");
        form.put("refresh_token", credentials.getRefreshToken());
        // Passing the current refresh token keeps it when the response carries none.
        // refreshing=true lets an invalid_grant answer return null, so connect can start the
        // browser flow.
        return requestTokens(monitor, transport, form, credentials.getRefreshToken(), true);
    }

    private static Map<String, String> clientForm(GoogleSheetsOAuthCredentials credentials) {
        Map<String, String> form = new HashMap<>();
        form.put("client_id", credentials.getClientId());
        // The secret is optional. The credentials setters never store null, so an empty string
        // means no secret and the parameter is left out.
        if (!credentials.getClientSecret().isEmpty()) {
            form.put("client_secret", credentials.getClientSecret());
        }
        return form;
    }

    private static Tokens requestTokens(
            DBRProgressMonitor monitor,
            HttpTransport transport,
            Map<String, String> form,
            String previousRefreshToken,
            boolean refreshing
    ) throws DBException {
        checkCanceled(monitor);
        try {
            HttpRequest request = transport.createRequestFactory().buildPostRequest(
                    new GenericUrl(TOKEN_URL),
                    new UrlEncodedContent(form)
            );
            request.setConnectTimeout(HTTP_TIMEOUT);
            request.setReadTimeout(HTTP_TIMEOUT);
            // One attempt only, with no redirects and no request logging, since the form and the
            // response carry the client secret and tokens.
            request.setNumberOfRetries(0);
            request.setFollowRedirects(false);
            request.setLoggingEnabled(false);
            request.setCurlLoggingEnabled(false);
            request.setParser(new JsonObjectParser(GsonFactory.getDefaultInstance()));

            HttpResponse httpResponse = request.execute();
            Map<?, ?> response;
            try {
                // parseAs reads the JSON body into a Map, and disconnect runs even if parsing
                // throws.
                response = httpResponse.parseAs(Map.class);
            } finally {
                httpResponse.disconnect();
            }
            checkCanceled(monitor);
            if (response == null) {
                throw new DBException("Google returned an empty OAuth token response");
            }
            String access = string(response.get("access_token"));
            String refresh = string(response.get("refresh_token"));
            String type = string(response.get("token_type"));
            // Both an access token and a Bearer token type are required; the type is compared
            // case-insensitively.
            if (access == null || !"Bearer".equalsIgnoreCase(type)) {
                throw new DBException("Google returned an invalid OAuth token response");
            }
            String scope = string(response.get("scope"));
            // Scope is checked only when present. For example, a grant that lists only the
            // spreadsheets scope lacks the drive metadata scope, so containsAll fails and the user
            // has to sign in again and grant both.
            if (scope != null && !Arrays.asList(scope.split(" ")).containsAll(List.of(SCOPE.split(" ")))) {
                throw new DBException("Grant both Google Sheets read/write and Drive metadata read-only access, then sign in again");
            }
            // A blank or missing refresh token in the response keeps previousRefreshToken.
            return new Tokens(access, refresh == null ? previousRefreshToken : refresh);
        } catch (HttpResponseException e) {
            // Only a refresh request answered with HTTP 400 and error invalid_grant returns null.
            // Every other status becomes an exception with the status code in its message.
            if (refreshing && e.getStatusCode() == 400 && isInvalidGrant(e.getContent())) {
                return null;
            }
            throw new DBException("Google OAuth token request failed (HTTP "
                    + e.getStatusCode() + "); check the client credentials and authorized redirect URI");
        } catch (IOException | IllegalArgumentException e) {
            throw new DBException("Google OAuth token request failed; check network connectivity and try again");
        }
    }

    /**
     * Parses the error body as JSON. A null body, unparsable text or any other error code returns
     * false, so the caller throws.
     */
    private static boolean isInvalidGrant(String content) {
        if (content == null) {
            return false;
        }
        try {
            Map<?, ?> error = GsonFactory.getDefaultInstance().fromString(content, Map.class);
            return error != null && "invalid_grant".equals(error.get("error"));
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static String string(Object value) {
        // Non-string and blank values map to null, so an empty token field counts as absent.
        return value instanceof String text && !text.isBlank() ? text : null;
    }

    private static void checkCanceled(DBRProgressMonitor monitor) throws DBException {
        // Thread interruption also counts as cancellation, and the interrupt flag is left set.
        if (monitor.isCanceled() || Thread.currentThread().isInterrupted()) {
            throw new DBException("Google authorization was canceled");
        }
    }
}
