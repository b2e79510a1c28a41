// Stand-in for the host platform: an object of the database model.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {

    String getDescription();

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    boolean isPersisted();
}
