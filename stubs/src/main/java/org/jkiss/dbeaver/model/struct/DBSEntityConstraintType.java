// Stand-in for the host platform: the kind of a constraint.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityConstraintType {
    PRIMARY_KEY,
    UNIQUE_KEY,
    INDEX
}
