// Stand-in for the host platform: what a session is opened for.
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER,
    META,
    UTIL
}
