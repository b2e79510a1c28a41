// Stand-in for the host platform: the result-set viewer.
package org.jkiss.dbeaver.ui.controls.resultset;

import org.eclipse.swt.widgets.Control;

public interface IResultSetController {

    Control getControl();

    /** Keeps the viewer's own key actions off while the control has the focus. */
    default void lockActionsByFocus(Control control) {
    }
}
