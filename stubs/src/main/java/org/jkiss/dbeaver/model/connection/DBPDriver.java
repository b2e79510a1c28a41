// Stand-in for the host platform: a JDBC driver as the registry describes it.
package org.jkiss.dbeaver.model.connection;

import java.util.List;

public interface DBPDriver {

    String getId();

    String getDriverClassName();

    String getDefaultPort();

    /** URL template with {host}, {port}, {database} and {server} in it. */
    String getSampleURL();

    Object getDriverParameter(String name);

    List<? extends DBPDriverLibrary> getDriverLibraries();

    /** The connection's URL, or else the URL template filled from its settings. */
    String getConnectionURL(DBPConnectionConfiguration configuration);
}
