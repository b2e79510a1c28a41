// Stand-in for the host platform: the results viewer that hosts value editors.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.widgets.Control;

public interface IResultSetController {

    /** Keeps the viewer's own key actions off while the control has the focus. */
    void lockActionsByFocus(Control control);
}
