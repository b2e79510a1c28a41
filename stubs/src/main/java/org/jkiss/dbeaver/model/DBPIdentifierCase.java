// Stand-in for the host platform: how a database stores unquoted names.
package org.jkiss.dbeaver.model;

public enum DBPIdentifierCase {
    UPPER,
    LOWER,
    MIXED
}
