// Stand-in for the host platform: the navigator node of a database object.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.navigator.meta.DBXTreeNode;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNDatabaseNode extends DBNNode {

    private final DBSObject object;

    public DBNDatabaseNode(DBSObject object) {
        this.object = object;
    }

    public DBSObject getObject() {
        return object;
    }

    /** The node's description from the registry: here, its object's class. */
    public DBXTreeNode getMeta() {
        return new DBXTreeNode(object.getClass(), object.getClass().getSimpleName());
    }

    /** Nodes are never disposed in the stand-in: nothing removes them. */
    public boolean isDisposed() {
        return false;
    }
}
