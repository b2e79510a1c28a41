// Stand-in for the host platform: an object with privileges granted on it.
package org.jkiss.dbeaver.model.access;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBAPrivilegeOwner {

    Collection<? extends DBAPrivilege> getPrivileges(DBRProgressMonitor monitor, boolean includeNestedObjects) throws DBException;
}
