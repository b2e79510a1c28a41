// Stand-in for the host platform: whether a connection is given by its URL or by host, port and database.
package org.jkiss.dbeaver.model.connection;

public enum DBPDriverConfigurationType {
    MANUAL,
    URL
}
