// Stand-in for the host platform: an execution context of a generic data source, with its default catalog.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class GenericExecutionContext extends JDBCExecutionContext {

    private GenericCatalog defaultCatalog;

    public GenericExecutionContext(GenericDataSource dataSource) {
        super(dataSource);
    }

    public GenericCatalog getDefaultCatalog() {
        return defaultCatalog;
    }

    public void setDefaultCatalog(DBRProgressMonitor monitor, GenericCatalog catalog, GenericSchema schema) {
        this.defaultCatalog = catalog;
    }
}
