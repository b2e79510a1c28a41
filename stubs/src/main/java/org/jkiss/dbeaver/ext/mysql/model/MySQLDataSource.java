// Stand-in for the host platform: a MySQL or MariaDB data source.
package org.jkiss.dbeaver.ext.mysql.model;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.utils.CommonUtils;

public class MySQLDataSource extends JDBCDataSource {

    public MySQLDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        super(monitor, container, new SQLDialect() {
            @Override
            public String getDialectName() {
                return "MySQL";
            }

            @Override
            public Collection<String> getFunctions() {
                return List.of();
            }
        });
    }

    /** MariaDB's own driver: known before the connection opens. */
    public boolean isMariaDB() {
        return CommonUtils.notEmpty(container.getDriver().getDriverClassName()).startsWith("org.mariadb.");
    }

    /**
     * Does nothing in this stub; the host platform reads the server's catalogs, engines and
     * character sets here.
     */
    @Override
    public void initialize(DBRProgressMonitor monitor) {
    }
}
