// Stand-in for the host platform: a navigator node that shows a database object.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNDatabaseNode {

    private final DBSObject object;

    public DBNDatabaseNode(DBSObject object) {
        this.object = object;
    }

    public DBSObject getObject() {
        return object;
    }
}
