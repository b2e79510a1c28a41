// Stand-in for the host platform: the kind of a statement.
package org.jkiss.dbeaver.model.exec;

public enum DBCStatementType {
    QUERY,
    SCRIPT,
    EXEC
}
