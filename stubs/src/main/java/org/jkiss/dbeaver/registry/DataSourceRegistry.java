// Stand-in for the host platform: the connections of a project; a connection's id is its name.
package org.jkiss.dbeaver.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.app.DBPProject;

public class DataSourceRegistry implements DBPDataSourceRegistry {

    private final DBPProject project;
    private final Map<String, DataSourceDescriptor> dataSources = new LinkedHashMap<>();

    public DataSourceRegistry(DBPProject project) {
        this.project = project;
    }

    public void addDataSource(DataSourceDescriptor dataSource) {
        // Keyed by name, so a same-named connection replaces the first; DBeaver keys connections
        // by a separate id.
        dataSources.put(dataSource.getName(), dataSource);
        dataSource.setRegistry(this);
    }

    @Override
    public DBPProject getProject() {
        return project;
    }

    @Override
    public DBPDataSourceContainer getDataSource(String id) {
        return dataSources.get(id);
    }
}
