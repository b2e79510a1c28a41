// Stand-in for the host platform: the pending changes of one editing session.
package org.jkiss.dbeaver.model.edit;

public interface DBECommandContext {

    /** Queues a change, saved with the others. */
    void addCommand(DBECommand<?> command);
}
