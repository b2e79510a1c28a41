// Stand-in for the host platform: one tab of an object's editor, showing the object it is given.
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.ui.IRefreshablePart;

public abstract class AbstractDatabaseObjectEditor<OBJECT extends DBSObject> implements IRefreshablePart {

    private OBJECT databaseObject;

    public OBJECT getDatabaseObject() {
        return databaseObject;
    }

    /** The object the editor shows, as the host hands it in with the editor's input. */
    public void setDatabaseObject(OBJECT databaseObject) {
        this.databaseObject = databaseObject;
    }

    public abstract void createPartControl(Composite parent);

    public abstract void setFocus();

    /** Called when the tab is shown. */
    public void activatePart() {
    }
}
