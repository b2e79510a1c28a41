// Stand-in for the host platform: the form a value is shown in.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    UI,
    EDIT,
    NATIVE
}
