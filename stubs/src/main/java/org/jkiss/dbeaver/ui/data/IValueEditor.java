// Stand-in for the host platform: an editor of one value.
package org.jkiss.dbeaver.ui.data;

import org.eclipse.swt.widgets.Control;
import org.jkiss.dbeaver.DBException;

public interface IValueEditor {

    /** Makes the editor's controls in the controller's placeholder. */
    void createControl();

    Control getControl();

    void primeEditorValue(Object value) throws DBException;

    Object extractEditorValue() throws DBException;

    boolean isDirty();
}
