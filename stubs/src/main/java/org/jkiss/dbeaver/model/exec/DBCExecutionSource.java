// Stand-in for the host platform: what started an execution (an editor, a viewer).
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
