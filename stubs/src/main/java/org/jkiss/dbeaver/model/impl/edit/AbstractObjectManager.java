// Stand-in for the host platform: the base of the managers of one object type.
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractObjectManager<OBJECT extends DBSObject> {
}
