// Stand-in for the host platform: the running platform, its navigator model and its dialogs
// (an error is written to standard error).
package org.jkiss.dbeaver.runtime;

import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

public final class DBWorkbench {

    private static final DBNModel NAVIGATOR_MODEL = new DBNModel();

    private DBWorkbench() {
    }

    public static DBPPlatform getPlatform() {
        return () -> NAVIGATOR_MODEL;
    }

    public static DBPPlatformUI getPlatformUI() {
        return (title, message, error) -> System.err.println(title + ": " + message);
    }
}
