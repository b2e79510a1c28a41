// Stand-in for the host platform: the icons of the UI.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

public final class UIIcon {

    public static final DBPImage LINK = new DBIcon("ui/link");

    private UIIcon() {
    }
}
