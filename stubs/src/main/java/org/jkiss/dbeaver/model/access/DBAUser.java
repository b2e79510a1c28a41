// Stand-in for the host platform: a database user.
package org.jkiss.dbeaver.model.access;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBAUser extends DBSObject {
}
