// Stand-in for the host platform: one pending change of an object.
package org.jkiss.dbeaver.model.edit;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBECommand<T extends DBSObject> {

    T getObject();
}
