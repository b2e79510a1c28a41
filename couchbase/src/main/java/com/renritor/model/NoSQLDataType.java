/*
 * Describes one value type of a NoSQL data source as a fixed record of name, numeric id and data
 * kind, all set once in the constructor. getName, getTypeName and toString all return the same
 * name. The parent is the data source's container, not the data source itself.
 */
package com.renritor.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A value type of a NoSQL data source, such as a string or a nested object of a document.
 */
public class NoSQLDataType implements DBSDataType {

    private final DBPDataSource dataSource;
    private final String typeName;
    /**
     * Whatever id the caller passes; DBDocumentUtils passes the ordinal of the data kind.
     */
    private final int typeId;
    private final DBPDataKind dataKind;

    public NoSQLDataType(DBPDataSource dataSource, String typeName, int typeId, DBPDataKind dataKind) {
        this.dataSource = dataSource;
        this.typeName = typeName;
        this.typeId = typeId;
        this.dataKind = dataKind;
    }

    @NotNull
    @Override
    public String getName() {
        return typeName;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getTypeID() {
        return typeId;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        // Uses the same container that NoSQLDataSource returns as its own parent, so types sit
        // beside the data source in the object tree.
        return dataSource.getContainer();
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
