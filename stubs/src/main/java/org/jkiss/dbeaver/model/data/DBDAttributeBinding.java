// Stand-in for the host platform: a result-set column bound to the data source it was read from.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.DBPDataSource;

public class DBDAttributeBinding {

    private final DBPDataSource dataSource;

    public DBDAttributeBinding(DBPDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DBPDataSource getDataSource() {
        return dataSource;
    }
}
