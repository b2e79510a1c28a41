// Stand-in for the host platform: a table of a SQL Server-like schema.
package org.jkiss.dbeaver.ext.mssql.model.generic;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class SQLServerGenericTable extends GenericTable {

    public SQLServerGenericTable(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        super(container, name, tableType, dbResult);
    }

    /** Reads the table again on next access. */
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // Nothing is reloaded here, unlike DBeaver.
        return this;
    }
}
