// Stand-in for the host platform: an object that is saved on the server or not yet.
package org.jkiss.dbeaver.model;

public interface DBPSaveableObject {

    boolean isPersisted();

    void setPersisted(boolean persisted);
}
