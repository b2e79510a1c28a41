// Stand-in for the host platform: the saved connections of a project, by id.
package org.jkiss.dbeaver.model.app;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface DBPDataSourceRegistry {

    DBPProject getProject();

    DBPDataSourceContainer getDataSource(String id);
}
