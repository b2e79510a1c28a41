// Stand-in for the host platform: an object whose source (DDL) can be shown.
package org.jkiss.dbeaver.model;

import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPScriptObject {

    String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException;
}
