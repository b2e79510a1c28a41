// Stand-in for the host platform: the running application.
package org.jkiss.dbeaver.model.app;

import java.io.File;
import java.io.IOException;

import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPPlatform {

    /** A folder of that name for temporary files, made if missing. */
    File getTempFolder(DBRProgressMonitor monitor, String name) throws IOException;

    /** The application: a desktop one here (the example opens windows). */
    default DBPApplication getApplication() {
        return () -> false;
    }

    /** The navigator model; the stand-in's keeps nothing, so a new one serves as well as a shared one. */
    default DBNModel getNavigatorModel() {
        return new DBNModel();
    }
}
