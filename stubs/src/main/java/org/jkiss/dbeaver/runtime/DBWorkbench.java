// Stand-in for the host platform: the running application, with its temporary folders under java.io.tmpdir.
package org.jkiss.dbeaver.runtime;

import java.io.File;
import java.io.IOException;

import org.jkiss.dbeaver.model.app.DBPPlatform;

public final class DBWorkbench {

    private static final DBPPlatform PLATFORM = (monitor, name) -> {
        File folder = new File(System.getProperty("java.io.tmpdir"), "backend-" + System.getProperty("user.name") + "/" + name);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        return folder;
    };

    private DBWorkbench() {
    }

    public static DBPPlatform getPlatform() {
        return PLATFORM;
    }
}
