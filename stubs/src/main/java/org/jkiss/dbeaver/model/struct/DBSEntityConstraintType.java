// Stand-in for the host platform: the kinds of table constraints.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityConstraintType {
    PRIMARY_KEY,
    UNIQUE_KEY,
    FOREIGN_KEY,
    CHECK,
    INDEX
}
