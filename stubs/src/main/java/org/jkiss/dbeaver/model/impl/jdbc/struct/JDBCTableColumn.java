// Stand-in for the host platform: a column of a JDBC table.
package org.jkiss.dbeaver.model.impl.jdbc.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class JDBCTableColumn<TABLE extends DBSObject> implements DBSObject {

    private final TABLE table;
    private final boolean persisted;
    private String name;

    protected JDBCTableColumn(TABLE table, String name, boolean persisted) {
        this.table = table;
        this.name = name;
        this.persisted = persisted;
    }

    public TABLE getTable() {
        return table;
    }

    public void setName(String name) {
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
        return table;
    }

    @Override
    public DBPDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }
}
