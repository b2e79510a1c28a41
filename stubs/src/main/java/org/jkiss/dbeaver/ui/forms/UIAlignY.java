// Stand-in for the host platform: how a form cell's content is aligned across its height.
package org.jkiss.dbeaver.ui.forms;

public enum UIAlignY {
    FILL,
    TOP
}
