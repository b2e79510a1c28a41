// Stand-in for the host platform: an object with a name.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {

    String getName();
}
