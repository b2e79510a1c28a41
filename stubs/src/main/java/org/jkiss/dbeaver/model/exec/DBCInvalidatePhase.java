// Stand-in for the host platform: the phases of reopening an execution context.
package org.jkiss.dbeaver.model.exec;

public enum DBCInvalidatePhase {
    BEFORE_INVALIDATE,
    INVALIDATE,
    AFTER_INVALIDATE
}
