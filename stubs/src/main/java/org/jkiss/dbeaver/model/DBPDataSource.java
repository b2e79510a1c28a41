// Stand-in for the host platform: an open connection to a database.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource {

    DBPDataSourceContainer getContainer();

    SQLDialect getSQLDialect();

    /** Reads what the data source shows once it is open. */
    void initialize(DBRProgressMonitor monitor) throws DBException;

    void close();

    /** Where sessions on the data source are opened (meta: for reading metadata). */
    default DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        throw new IllegalArgumentException("No execution context in " + getClass().getSimpleName());
    }

    /** What the data source tells of its server and driver, once initialized. */
    default DBPDataSourceInfo getInfo() {
        return null;
    }

    default Object getDataSourceFeature(String featureId) {
        return null;
    }
}
