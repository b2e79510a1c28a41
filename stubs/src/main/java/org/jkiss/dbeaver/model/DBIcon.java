// Stand-in for the host platform: an image by its location.
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {

    public static final DBIcon STATUS_WARNING = new DBIcon("status_warning");
    public static final DBIcon SMALL_INFO = new DBIcon("small_info");
    public static final DBIcon TREE_SERVER = new DBIcon("tree/server");
    public static final DBIcon TREE_FOLDER = new DBIcon("tree/folder");
    public static final DBIcon TREE_SCHEMA = new DBIcon("tree/schema");
    public static final DBIcon TREE_USER = new DBIcon("tree/user");
    public static final DBIcon TREE_USER_GROUP = new DBIcon("tree/group");
    public static final DBIcon TYPE_OBJECT = new DBIcon("types/object");
    public static final DBIcon TYPE_STRING = new DBIcon("types/string");
    public static final DBIcon TYPE_ARRAY = new DBIcon("types/array");
    public static final DBIcon TYPE_REFERENCE = new DBIcon("types/reference");

    private final String location;

    public DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
