// Stand-in for the host platform: general helpers.
package org.jkiss.dbeaver.utils;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /** The error's message, or its class name when it has none. */
    public static String makeStandardErrorMessage(Throwable error) {
        String message = error.getLocalizedMessage();
        return message == null ? error.getClass().getName() : message;
    }
}
