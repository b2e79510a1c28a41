// Stand-in for the host platform: an object that names its own icon.
package org.jkiss.dbeaver.model;

public interface DBPImageProvider {

    DBPImage getObjectImage();
}
