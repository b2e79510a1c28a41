// Stand-in for the host platform: a privilege granted on an object.
package org.jkiss.dbeaver.model.access;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBAPrivilege extends DBSObject {
}
