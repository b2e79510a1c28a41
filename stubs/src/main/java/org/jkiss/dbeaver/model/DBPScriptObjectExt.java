// Stand-in for the host platform: an object with a second source text beside its definition.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPScriptObjectExt extends DBPScriptObject {

    String getExtendedDefinitionText(DBRProgressMonitor monitor) throws DBException;
}
