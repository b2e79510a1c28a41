// Stand-in for the host platform: sign-in helpers.
package org.jkiss.dbeaver.model.access;

public final class DBAuthUtils {

    private DBAuthUtils() {
    }

    /** The page the browser shows once the sign-in has come back to the application. */
    public static String getExternalBrowserSuccessResponse(String productName) {
        return "<html><body>Signed in to " + productName + ". You can close this window.</body></html>";
    }
}
