// Stand-in for the host platform: whether a connection is given by host and port or by its URL.
package org.jkiss.dbeaver.model.connection;

public enum DBPDriverConfigurationType {
    MANUAL,
    URL
}
