// Stand-in for the host platform: helpers for JFace actions.
package org.jkiss.dbeaver.ui;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;

public final class ActionUtils {

    private ActionUtils() {
    }

    /** A toolbar or menu item of the action, showing its text when asked. */
    public static IContributionItem makeActionContribution(IAction action, boolean showText) {
        ActionContributionItem item = new ActionContributionItem(action);
        if (showText) {
            item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        }
        return item;
    }
}
