// Stand-in for the host platform: what the connection dialog was opened to edit.
package org.jkiss.dbeaver.registry.configurator;

public enum DBPConnectionEditIntention {
    DEFAULT,
    CREDENTIALS_ONLY
}
