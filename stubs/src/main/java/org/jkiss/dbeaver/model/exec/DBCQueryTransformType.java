// Stand-in for the host platform: a way a query text can be rewritten.
package org.jkiss.dbeaver.model.exec;

public enum DBCQueryTransformType {
    RESULT_SET_LIMIT
}
