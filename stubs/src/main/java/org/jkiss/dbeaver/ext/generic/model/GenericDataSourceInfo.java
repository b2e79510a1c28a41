// Stand-in for the host platform: what a generic data source's driver reports of itself.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;

public class GenericDataSourceInfo implements DBPDataSourceInfo {

    private final String driverName;

    public GenericDataSourceInfo(DBPDriver driver, JDBCDatabaseMetaData metaData) {
        String name;
        try {
            name = metaData.getDriverName();
        } catch (SQLException e) {
            name = driver.getDriverClassName();
        }
        this.driverName = name;
    }

    @Override
    public String getDriverName() {
        return driverName;
    }
}
