// Stand-in for the host platform: a schema of a generic data source; tables come from DatabaseMetaData.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericSchema implements DBSObject {

    private static final String[] TABLE_TYPES = {"TABLE", "BASE TABLE", "VIEW"};

    private final GenericDataSource dataSource;
    private final String name;
    private List<GenericTable> tables;

    public GenericSchema(GenericDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Association
    public List<GenericTable> getTables(DBRProgressMonitor monitor) throws DBException {
        if (tables == null) {
            List<GenericTable> result = new ArrayList<>();
            try (JDBCSession session = dataSource.openSession(monitor, "Read tables");
                 ResultSet dbResult = session.getMetaData().getTables(null, name, "%", TABLE_TYPES)) {
                while (dbResult.next()) {
                    result.add(new GenericTable(this, dbResult.getString("TABLE_NAME"), dbResult.getString("TABLE_TYPE")));
                }
            } catch (SQLException e) {
                throw new DBException(e.getMessage(), e);
            }
            tables = result;
        }
        return tables;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
