// Stand-in for the host platform: an object that may belong to the database itself.
package org.jkiss.dbeaver.model;

public interface DBPSystemObject {

    boolean isSystem();
}
