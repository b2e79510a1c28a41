package com.renritor.model.document;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Base of an object that holds documents (a bucket, a collection) in a data source.
 */
public abstract class DBAbstractDocumentContainer<DS extends DBPDataSource> implements DBSObject {

    @NotNull
    protected final DS dataSource;

    /**
     * The data source is set once here and never replaced; getDataSource returns it with its own
     * type DS.
     */
    protected DBAbstractDocumentContainer(@NotNull DS dataSource) {
        this.dataSource = dataSource;
    }

    @NotNull
    @Override
    public DS getDataSource() {
        return dataSource;
    }
}
