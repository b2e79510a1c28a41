// Stand-in for the host platform: an object that chooses its own icon (no icons here).
package org.jkiss.dbeaver.model;

public interface DBPImageProvider {
}
