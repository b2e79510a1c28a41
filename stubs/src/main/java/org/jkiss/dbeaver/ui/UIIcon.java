// Stand-in for the host platform: the icons of the host's UI.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

public final class UIIcon {

    public static final DBIcon COPY = new DBIcon("platform:/plugin/org.jkiss.dbeaver.ui/icons/copy.png");

    private UIIcon() {
    }
}
