// Stand-in for the host platform: general helpers.
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * This gives one flat status; DBeaver's own nests a further status for each cause of the
     * error.
     */
    public static IStatus makeExceptionStatus(Throwable error) {
        return new Status(IStatus.ERROR, "org.jkiss.dbeaver", error.getMessage(), error);
    }

    public static Throwable getRootCause(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }

    public static IStatus makeExceptionStatus(String message, Throwable error) {
        return new Status(IStatus.ERROR, "org.jkiss.dbeaver", message + ": " + error.getMessage(), error);
    }

    /** The error's message, or its class name when it has none. */
    public static String makeStandardErrorMessage(Throwable error) {
        String message = error.getLocalizedMessage();
        return message == null ? error.getClass().getName() : message;
    }
}
