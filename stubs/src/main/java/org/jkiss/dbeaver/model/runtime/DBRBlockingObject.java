// Stand-in for the host platform: an object whose long operation a progress monitor can cancel.
package org.jkiss.dbeaver.model.runtime;

public interface DBRBlockingObject {
}
