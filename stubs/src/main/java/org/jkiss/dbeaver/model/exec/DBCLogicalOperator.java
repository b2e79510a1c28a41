// Stand-in for the host platform: a comparison a filter can use.
package org.jkiss.dbeaver.model.exec;

public enum DBCLogicalOperator {
    EQUALS,
    NOT_EQUALS,
    GREATER,
    LESS
}
