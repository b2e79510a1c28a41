// Stand-in for the host platform: an object that can drop what it has read and read it again.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBPRefreshableObject {

    DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException;
}
