// Stand-in for the host platform: the kind of a table-like object.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE,
    VIEW
}
