// Stand-in for the host platform: chooses the editors of a kind of value.
package org.jkiss.dbeaver.ui.data.managers;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ui.data.IValueController;
import org.jkiss.dbeaver.ui.data.IValueEditor;

public abstract class BaseValueManager {

    public abstract IValueController.EditType[] getSupportedEditTypes();

    public abstract IValueEditor createEditor(IValueController controller) throws DBException;
}
