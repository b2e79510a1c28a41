// Stand-in for the host platform: an object whose long operation a progress monitor can cancel.
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRBlockingObject {

    /** Cancels the operation running in the given thread. */
    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;
}
