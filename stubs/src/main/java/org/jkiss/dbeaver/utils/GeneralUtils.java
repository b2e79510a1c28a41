// Stand-in for the host platform: small helpers, here the status of a failure.
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    public static IStatus makeExceptionStatus(Throwable error) {
        return makeExceptionStatus(String.valueOf(error.getMessage()), error);
    }

    public static IStatus makeExceptionStatus(String message, Throwable error) {
        return new Status(IStatus.ERROR, "backend", message, error);
    }
}
