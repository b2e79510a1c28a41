// Stand-in for the host platform: a table or view of a generic schema.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericTable implements DBSObject {

    private final GenericSchema schema;
    private final String name;
    private final String tableType;

    public GenericTable(GenericSchema schema, String name, String tableType) {
        this.schema = schema;
        this.name = name;
        this.tableType = tableType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getTableType() {
        return tableType;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return schema;
    }

    @Override
    public DBPDataSource getDataSource() {
        return schema.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
