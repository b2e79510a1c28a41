// Stand-in for the host platform: an image by its location.
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon STATUS_WARNING = new DBIcon("status_warning");
    public static final DBIcon SMALL_INFO = new DBIcon("small_info");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
