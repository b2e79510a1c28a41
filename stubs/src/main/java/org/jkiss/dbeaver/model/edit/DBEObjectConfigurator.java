// Stand-in for the host platform: what fills in a new object, or confirms a change, before it is saved
// (a prompt, in the UI); null means cancelled.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBEObjectConfigurator<T> {

    T configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, T object, Map<String, Object> options);
}
