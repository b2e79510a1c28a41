// Stand-in for the host platform: the pending changes of one editing session.
package org.jkiss.dbeaver.model.edit;

public interface DBECommandContext {

    void addCommand(DBECommand<?> command);
}
