// Stand-in for the host platform: a column of a table-like object.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSObject {
}
