// Stand-in for the host platform: a primary, unique or check constraint of a generic table.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public class GenericUniqueKey implements DBSEntityConstraint {

    private final GenericTableBase table;
    private final String name;
    private final DBSEntityConstraintType constraintType;

    public GenericUniqueKey(GenericTableBase table, String name, DBSEntityConstraintType constraintType) {
        this.table = table;
        this.name = name;
        this.constraintType = constraintType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    @Property(viewable = true, order = 2)
    public DBSEntityConstraintType getConstraintType() {
        return constraintType;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public GenericTableBase getParentObject() {
        return table;
    }

    @Override
    public GenericDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
