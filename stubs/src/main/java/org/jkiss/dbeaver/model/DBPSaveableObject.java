// Stand-in for the host platform: an object that may not be saved in the database yet.
package org.jkiss.dbeaver.model;

public interface DBPSaveableObject {

    boolean isPersisted();

    void setPersisted(boolean persisted);
}
