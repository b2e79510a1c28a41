// Stand-in for the host platform: a kind of query rewrite.
package org.jkiss.dbeaver.model.exec;

public enum DBCQueryTransformType {
    RESULT_SET_LIMIT
}
