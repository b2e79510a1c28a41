// Stand-in for the host platform: an object that holds others, such as schemas or tables.
package org.jkiss.dbeaver.model.struct;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSObjectContainer extends DBSObject {

    Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException;

    DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException;
}
