// Stand-in for the host platform: the base of a data source that is not JDBC, with its container and adapters.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataSource implements DBPDataSource, DBSObject {

    protected final DBPDataSourceContainer container;

    protected AbstractDataSource(DBPDataSourceContainer container) {
        this.container = container;
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    /** No SQL here. */
    @Override
    public SQLDialect getSQLDialect() {
        return null;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /** Where the data source's work runs. */
    public abstract DBCExecutionContext getDefaultContext();

    /** A helper of the given type that the data source offers (a session manager...), or null. */
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }
}
