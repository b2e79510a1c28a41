// Stand-in for the host platform: whether a form cell takes the spare height.
package org.jkiss.dbeaver.ui.forms;

public enum UIGrowY {
    ALWAYS
}
