// Stand-in for the host platform: a reference from a constraint to a column.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttributeRef {

    DBSEntityAttribute getAttribute();
}
