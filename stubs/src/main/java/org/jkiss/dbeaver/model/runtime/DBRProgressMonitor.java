// Stand-in for the host platform: the progress of a long task.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    boolean isCanceled();

    void startBlock(DBRBlockingObject object, String taskName);

    void endBlock();
}
