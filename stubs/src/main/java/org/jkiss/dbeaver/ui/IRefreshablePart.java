// Stand-in for the host platform: a part that can read its object again.
package org.jkiss.dbeaver.ui;

public interface IRefreshablePart {

    enum RefreshResult {
        REFRESHED,
        IGNORED
    }

    RefreshResult refreshPart(Object source, boolean force);
}
