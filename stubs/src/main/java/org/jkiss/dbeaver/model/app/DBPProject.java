// Stand-in for the host platform: a project, which holds the saved connections.
package org.jkiss.dbeaver.model.app;

public interface DBPProject {

    String getName();

    DBPDataSourceRegistry getDataSourceRegistry();
}
