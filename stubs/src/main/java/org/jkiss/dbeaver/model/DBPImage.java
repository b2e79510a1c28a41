// Stand-in for the host platform: an image by its location.
package org.jkiss.dbeaver.model;

public interface DBPImage {

    String getLocation();
}
