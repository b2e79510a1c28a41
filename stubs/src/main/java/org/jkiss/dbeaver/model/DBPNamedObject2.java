// Stand-in for the host platform: an object whose name can be set.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject2 extends DBPNamedObject {

    void setName(String newName);
}
