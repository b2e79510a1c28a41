// Stand-in for the host platform: the progress of a long task; it shows nothing.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {

    default void beginTask(String name, int totalWork) {
    }

    default void subTask(String name) {
    }

    /**
     * Always false here, so loops that poll it run to the end; the platform's monitor reports a
     * user's cancel.
     */
    default boolean isCanceled() {
        return false;
    }

    default void worked(int work) {
    }

    default void done() {
    }

    /** The object a long operation waits on, which a cancel would interrupt. */
    default void startBlock(DBRBlockingObject object, String taskName) {
    }

    default void endBlock() {
    }
}
