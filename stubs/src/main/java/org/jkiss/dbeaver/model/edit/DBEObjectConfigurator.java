// Stand-in for the host platform: fills a new object's settings (usually by asking the user) before it is saved.
package org.jkiss.dbeaver.model.edit;

import java.util.Map;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBEObjectConfigurator<OBJECT> {

    /** The object configured, or null when the user cancels. */
    OBJECT configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, OBJECT object,
                           Map<String, Object> options);
}
