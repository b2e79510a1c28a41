// Stand-in for the host platform: the kinds of pseudo-columns.
package org.jkiss.dbeaver.model.data;

public enum DBDPseudoAttributeType {
    ROWID,
    OTHER
}
