// Stand-in for the host platform: the navigator model, which gives each database object its node.
package org.jkiss.dbeaver.model.navigator;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBNModel {

    /**
     * A new node on each call, with no lookup; the platform finds the node already in the
     * navigator tree.
     */
    public DBNDatabaseNode getNodeByObject(DBRProgressMonitor monitor, DBSObject object, boolean load) {
        return new DBNDatabaseNode(object);
    }
}
