// Stand-in for the host platform: the services the application hands to the plug-ins.
package org.jkiss.dbeaver.runtime;

import java.io.File;
import java.io.IOException;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;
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

    /** Temporary folders under java.io.tmpdir. */
    private static final DBPPlatform PLATFORM = (monitor, name) -> {
        File folder = new File(System.getProperty("java.io.tmpdir"), "backend-" + System.getProperty("user.name") + "/" + name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        return folder;
    };

    private DBWorkbench() {
    }

    /**
     * Null for any type but UIServiceAuth in this stub; the host platform looks it up among its
     * registered services.
     */
    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static DBPPlatform getPlatform() {
        return PLATFORM;
    }

    /** Whether the application runs as a server for remote users: not here. */
    public static boolean isDistributed() {
        return false;
    }

    /** The platform's dialogs: an error is written to standard error. */
    public static DBPPlatformUI getPlatformUI() {
        return (title, message, error) -> System.err.println(title + ": " + message);
    }
}
