// Stand-in for the host platform: the platform's dialogs.
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {

    void showError(String title, String message, Throwable error);
}
