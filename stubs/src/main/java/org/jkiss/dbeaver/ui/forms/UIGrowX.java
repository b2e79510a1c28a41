// Stand-in for the host platform: whether a form cell takes the row's spare width.
package org.jkiss.dbeaver.ui.forms;

public enum UIGrowX {
    ALWAYS
}
