// Stand-in for the host platform: an icon named by its location in a plug-in.
package org.jkiss.dbeaver.model;

public class DBIcon {

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
