// Stand-in for the host platform: an image by its location.
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon STATUS_WARNING = new DBIcon("status_warning");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
