// Stand-in for the host platform: one step that saves a change, as an SQL script.
package org.jkiss.dbeaver.model.edit;

public interface DBEPersistAction {

    String getTitle();

    String getScript();
}
