// Stand-in for the host platform: a cell hint that runs an action when the user follows it.
package org.jkiss.dbeaver.ui.data;

import org.eclipse.swt.graphics.Point;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;

public interface DBDValueHintActionHandler {

    String getActionText();

    void performAction(IResultSetController controller, Point cursorLocation, long actionId);
}
