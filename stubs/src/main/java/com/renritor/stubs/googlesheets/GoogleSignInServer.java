// Stand-in for Google's sign-in service (which can't be had): an HTTPS proxy that takes CONNECT for its two hosts and serves their authorization and token endpoints over TLS.
package com.renritor.stubs.googlesheets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import static com.renritor.stubs.OidcProviderServer.challenge;
import static com.renritor.stubs.OidcProviderServer.random;

/**
 * The user consents for each client (or refuses, for the clients it is told to refuse): the authorization endpoint
 * calls the redirect URI back itself. The token endpoint checks codes (redirect URI, PKCE S256), client secrets and
 * refresh tokens, and issues as access token the one the Sheets API stand-in takes. TLS: the JVM's javax.net.ssl.keyStore.
 */
public final class GoogleSignInServer {

    /** What a code or refresh token was issued for. */
    private record Grant(String clientId, String redirectUri, String challenge, String scope) {
    }

    private static final List<String> HOSTS = List.of("accounts.google.com:443", "oauth2.googleapis.com:443");

    private final String accessToken;
    /** Client id to secret ("": a client without one). */
    private final Map<String, String> secrets = new HashMap<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final HttpClient browser = HttpClient.newHttpClient();
    private final HttpsServer https;

    /** PORT TOKEN CLIENT...: each CLIENT is ID or ID:SECRET, with a leading - for one whose user refuses. */
    public static void main(String[] args) throws Exception {
        new GoogleSignInServer(Integer.parseInt(args[0]), args[1], List.of(args).subList(2, args.length));
    }

    private GoogleSignInServer(int port, String accessToken, List<String> clients) throws Exception {
        this.accessToken = accessToken;
        for (String client : clients) {
            String[] idSecret = client.replaceFirst("^-", "").split(":", 2);
            secrets.put(idSecret[0], idSecret.length > 1 ? idSecret[1] : "");
            if (client.startsWith("-")) {
                refused.add(idSecret[0]);
            }
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/o/oauth2/v2/auth", this::authorize);
        https.createContext("/token", this::token);
        https.start();
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    Thread.startVirtualThread(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        System.out.println("Google sign-in stand-in: HTTPS proxy on localhost:" + port + " for " + HOSTS);
    }

    /** Answers CONNECT to one of the two hosts, then relays the TLS bytes to the HTTPS server. */
    private void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                head.append((char) c);
            }
            boolean known = HOSTS.stream().anyMatch(host -> head.toString().startsWith("CONNECT " + host + " "));
            client.getOutputStream().write(((known ? "HTTP/1.1 200 Connection established" : "HTTP/1.1 403 Forbidden") + "\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
            if (known) {
                try (Socket tls = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                    Thread.startVirtualThread(() -> {
                        try {
                            in.transferTo(tls.getOutputStream());
                            tls.shutdownOutput();
                        } catch (IOException ignored) {
                            // Either side closed.
                        }
                    });
                    tls.getInputStream().transferTo(client.getOutputStream());
                }
            }
        } catch (IOException ignored) {
            // Either side closed.
        }
    }

    /** The user consents (or refuses): the redirect URI is called back with a new code (or access_denied) and the state. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String clientId = query.getOrDefault("client_id", "");
        String redirectUri = query.getOrDefault("redirect_uri", "");
        if (!secrets.containsKey(clientId) || !redirectUri.startsWith("http://localhost:")) {
            reply(exchange, 400, "{\"error\":\"" + (secrets.containsKey(clientId) ? "redirect_uri_mismatch" : "invalid_client") + "\"}");
            return;
        }
        String answer = "error=access_denied";
        if (!refused.contains(clientId)) {
            String code = random();
            codes.put(code, new Grant(clientId, redirectUri, query.get("code_challenge"), query.getOrDefault("scope", "")));
            answer = "code=" + code;
        }
        System.out.println("Sign-in of " + clientId + ": " + answer.replaceFirst("code=.*", "code") + " sent to " + redirectUri);
        try {
            HttpResponse<String> page = browser.send(HttpRequest.newBuilder(URI.create(redirectUri + "?" + answer + "&state="
                + URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8))).build(), HttpResponse.BodyHandlers.ofString());
            reply(exchange, page.statusCode(), page.body());
        } catch (IOException | InterruptedException e) {
            reply(exchange, 502, e.toString());
        }
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.getOrDefault("client_id", "");
        String secret = secrets.get(clientId);
        String type = form.getOrDefault("grant_type", "");
        Grant grant = switch (type) {
            case "authorization_code" -> {
                Grant issued = codes.remove(form.getOrDefault("code", ""));
                // A code passes here only with a code_verifier whose S256 challenge matches the
                // one stored at authorization, so a code requested without code_challenge always
                // ends in invalid_grant; Google also accepts the plain method and, for clients
                // that send no challenge, codes without PKCE.
                yield issued != null && issued.clientId().equals(clientId) && issued.redirectUri().equals(form.get("redirect_uri"))
                    && challenge(form.getOrDefault("code_verifier", "")).equals(issued.challenge()) ? issued : null;
            }
            case "refresh_token" -> {
                Grant issued = refreshTokens.get(form.getOrDefault("refresh_token", ""));
                yield issued != null && issued.clientId().equals(clientId) ? issued : null;
            }
            default -> null;
        };
        String refreshToken = random();
        String error = secret == null || !secret.isEmpty() && !secret.equals(form.get("client_secret")) ? "invalid_client"
            : grant == null ? "invalid_grant" : null;
        System.out.println("Token (" + type + ") for " + clientId + ": " + (error != null ? error
            : type.equals("authorization_code") ? "refresh token " + refreshToken : "access token"));
        if (error != null) {
            reply(exchange, error.equals("invalid_client") ? 401 : 400, "{\"error\":\"" + error + "\"}");
            return;
        }
        // Every grant gets the same access token given on the command line and a fixed expires_in
        // of 3599, whereas Google issues a fresh access token for each grant.
        String body = "{\"access_token\":\"" + accessToken + "\",\"expires_in\":3599,\"scope\":\"" + grant.scope() + "\",\"token_type\":\"Bearer\"";
        if (type.equals("authorization_code")) {
            refreshTokens.put(refreshToken, grant);
            body += ",\"refresh_token\":\"" + refreshToken + "\"";
        }
        reply(exchange, 200, body + "}");
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            values.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        return values;
    }

    /** A JSON body, or the page the redirect URI answered with. */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
