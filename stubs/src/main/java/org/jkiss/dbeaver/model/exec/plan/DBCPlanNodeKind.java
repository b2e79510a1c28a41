// Stand-in for the host platform: what a plan node does.
package org.jkiss.dbeaver.model.exec.plan;

public enum DBCPlanNodeKind {
    DEFAULT,
    TABLE_SCAN,
    INDEX_SCAN,
    JOIN,
    HASH,
    FILTER,
    AGGREGATE,
    SORT,
    UNION,
    SET,
    MODIFY,
    RESULT,
    FUNCTION,
    MATERIALIZE
}
