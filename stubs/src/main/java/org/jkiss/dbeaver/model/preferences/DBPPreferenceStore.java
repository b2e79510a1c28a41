// Stand-in for the host platform: a connection's preferences (all at their defaults here).
package org.jkiss.dbeaver.model.preferences;

public interface DBPPreferenceStore {

    int getInt(String name);
}
