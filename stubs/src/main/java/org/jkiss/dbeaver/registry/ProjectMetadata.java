// Stand-in for the host platform: a project with its registry of connections, kept in memory.
package org.jkiss.dbeaver.registry;

import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;

public class ProjectMetadata implements DBPProject {

    private final String name;
    private final DataSourceRegistry registry = new DataSourceRegistry(this);

    public ProjectMetadata(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataSourceRegistry getDataSourceRegistry() {
        return registry;
    }
}
