// Stand-in for the host platform: a catalog of a generic data source.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericCatalog implements DBSObject {

    private final GenericDataSource dataSource;
    private final String name;

    public GenericCatalog(GenericDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
