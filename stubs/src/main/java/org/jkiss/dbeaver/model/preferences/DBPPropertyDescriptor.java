// Stand-in for the host platform: describes one property of an object.
package org.jkiss.dbeaver.model.preferences;

public interface DBPPropertyDescriptor {

    String getId();

    String getDisplayName();
}
