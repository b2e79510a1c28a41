// Stand-in for the host platform: helpers over model objects.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public final class DBUtils {

    private DBUtils() {
    }

    /** Opens a session on the data source of the object, for reading metadata. */
    public static DBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String title) throws DBException {
        if (object.getDataSource() instanceof JDBCDataSource dataSource) {
            return dataSource.openSession(monitor, title);
        }
        throw new DBException("No session can be opened on " + object.getName());
    }
}
