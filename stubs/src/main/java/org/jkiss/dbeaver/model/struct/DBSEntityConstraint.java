// Stand-in for the host platform: a constraint or index of a table-like object.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint extends DBSObject {

    DBSEntityConstraintType getConstraintType();
}
