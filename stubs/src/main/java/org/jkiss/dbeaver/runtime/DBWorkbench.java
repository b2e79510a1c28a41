// Stand-in for the host platform: the services the application hands to the plug-ins.
package org.jkiss.dbeaver.runtime;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.runtime.ui.UIServiceAuth;

public final class DBWorkbench {

    /** No browser here: the sign-in page is requested as a browser would, following its redirects. */
    private static final UIServiceAuth BROWSER = (uri, completion) -> {
        try (HttpClient client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build()) {
            client.send(java.net.http.HttpRequest.newBuilder(uri).GET().build(), HttpResponse.BodyHandlers.discarding());
        } catch (Exception e) {
            completion.completeExceptionally(e);
        }
    };

    private static final Map<Class<?>, Object> SERVICES = new HashMap<>(Map.of(UIServiceAuth.class, BROWSER));

    private DBWorkbench() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
