// Stand-in for the host platform: a persist action with no SQL; its work is done in afterExecute.
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBEPersistAction;

public class DirectDatabasePersistAction implements DBEPersistAction {

    private final String title;

    public DirectDatabasePersistAction(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getScript() {
        return null;
    }
}
