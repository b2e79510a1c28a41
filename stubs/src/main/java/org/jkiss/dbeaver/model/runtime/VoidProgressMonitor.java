// Stand-in for the host platform: a monitor that shows nothing.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public void startBlock(DBRBlockingObject object, String taskName) {
    }

    @Override
    public void endBlock() {
    }
}
