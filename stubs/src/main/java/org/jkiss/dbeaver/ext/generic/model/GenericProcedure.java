// Stand-in for the host platform: a stored procedure of a generic container.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericProcedure implements DBSObject {

    private final GenericStructContainer container;
    private final String name;
    private boolean persisted;

    /** A procedure not yet in the database. */
    public GenericProcedure(GenericStructContainer container, String name) {
        this.container = container;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public GenericStructContainer getContainer() {
        return container;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }
}
