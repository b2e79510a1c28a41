// Stand-in for the host platform: the icons of the host's UI.
package org.jkiss.dbeaver.ui;

import org.jkiss.dbeaver.model.DBIcon;

public final class UIIcon {

    /**
     * These are short locations, not DBeaver's platform:/plugin/ paths, so these icons show blank
     * here.
     */
    public static final DBIcon CONFIGURATION = new DBIcon("ui/configuration");
    public static final DBIcon COPY = new DBIcon("ui/copy");
    public static final DBIcon LINK = new DBIcon("ui/link");
    public static final DBIcon REFRESH = new DBIcon("ui/refresh");
    public static final DBIcon ROW_ADD = new DBIcon("ui/row_add");
    public static final DBIcon ROW_DELETE = new DBIcon("ui/row_delete");
    public static final DBIcon TXN_ROLLBACK = new DBIcon("ui/txn_rollback");

    private UIIcon() {
    }
}
