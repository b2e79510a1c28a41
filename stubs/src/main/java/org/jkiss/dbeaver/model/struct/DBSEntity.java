// Stand-in for the host platform: a table-like object.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntity extends DBSObject {
}
