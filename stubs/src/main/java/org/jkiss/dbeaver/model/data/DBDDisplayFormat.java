// Stand-in for the host platform: how a value is shown.
package org.jkiss.dbeaver.model.data;

public enum DBDDisplayFormat {
    NATIVE
}
