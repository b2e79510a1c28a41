// Stand-in for the host platform: a library (jar) of a driver, as the registry lists it.
package org.jkiss.dbeaver.model.connection;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDriverLibrary {

    enum FileType { jar }

    String getPath();

    String getId();

    String getDisplayName();

    FileType getType();

    boolean isDisabled();

    boolean isOptional();

    /** The file on this machine, or null where it was never downloaded. */
    Path getLocalFile();

    Collection<? extends DBPDriverLibrary> getDependencies(DBRProgressMonitor monitor) throws IOException;
}
