// Stand-in for the host platform: an image the UI shows for an object or a message.
package org.jkiss.dbeaver.model;

public interface DBPImage {

    String getLocation();
}
