// Stand-in for the host platform: a library (jar) of a driver.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriverLibrary {

    enum FileType { jar }

    String getPath();
}
