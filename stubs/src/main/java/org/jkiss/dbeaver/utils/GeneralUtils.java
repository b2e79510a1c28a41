// Stand-in for the host platform: general helpers.
package org.jkiss.dbeaver.utils;

public final class GeneralUtils {

    private GeneralUtils() {
    }

    public static Throwable getRootCause(Throwable error) {
        Throwable root = error;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
