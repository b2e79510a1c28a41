// Stand-in for the host platform: a local listener that takes the authorization code the browser is redirected with.
package org.jkiss.utils.oauth.code;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OAuthCodeResponseHandler implements AutoCloseable {

    private final int port;
    private final String path;
    private final String state;
    private final String successResponse;
    private final CompletableFuture<String> code = new CompletableFuture<>();
    private HttpServer server;

    public OAuthCodeResponseHandler(int port, String path, String state, String successResponse) {
        this.port = port;
        this.path = path;
        this.state = state;
        this.successResponse = successResponse;
    }

    public void initServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        int status = 200;
        String body = successResponse;
        if (!state.equals(query.get("state"))) {
            status = 400;
            body = "Unexpected state";
        } else if (query.containsKey("error")) {
            status = 400;
            body = "Sign-in failed: " + query.get("error");
            code.completeExceptionally(new IOException(body));
        } else {
            code.complete(query.get("code"));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public int getLocalPort() {
        return server.getAddress().getPort();
    }

    public Future<String> requestCode() {
        return code;
    }

    @Override
    public void close() {
        code.completeExceptionally(new CancellationException("The sign-in listener was closed"));
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
