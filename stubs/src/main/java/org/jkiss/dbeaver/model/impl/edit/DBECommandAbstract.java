// Stand-in for the host platform: a command on one object, with a title.
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.edit.DBECommand;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class DBECommandAbstract<OBJECT extends DBSObject> implements DBECommand<OBJECT> {

    private final OBJECT object;
    private final String title;

    public DBECommandAbstract(OBJECT object, String title) {
        this.object = object;
        this.title = title;
    }

    @Override
    public OBJECT getObject() {
        return object;
    }

    public String getTitle() {
        return title;
    }
}
