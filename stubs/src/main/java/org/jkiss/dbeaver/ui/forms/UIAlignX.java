// Stand-in for the host platform: how a form cell's content is aligned across its width.
package org.jkiss.dbeaver.ui.forms;

public enum UIAlignX {
    FILL
}
