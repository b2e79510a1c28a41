// Stand-in for the host platform: what a value editor edits: the value, where, and how.
package org.jkiss.dbeaver.ui.data;

import org.eclipse.swt.widgets.Composite;

public interface IValueController {

    enum EditType {
        INLINE,
        PANEL,
        EDITOR
    }

    Object getValue();

    /** The viewer the value is shown in (a results viewer, or none). */
    Object getDataController();

    EditType getEditType();

    Composite getEditPlaceholder();

    boolean isReadOnly();
}
