// Stand-in for the host platform: a navigator node of an object with no folders under it (a schema, a table).
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNDatabaseItem extends DBNDatabaseNode {

    public DBNDatabaseItem(DBSObject object) {
        super(object);
    }
}
