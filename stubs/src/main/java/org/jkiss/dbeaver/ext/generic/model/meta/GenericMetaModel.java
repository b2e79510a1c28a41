// Stand-in for the host platform: the meta model that the registry binds to a generic driver.
package org.jkiss.dbeaver.ext.generic.model.meta;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class GenericMetaModel {

    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new GenericDataSource(monitor, container, this, new GenericSQLDialect());
    }

    public GenericCatalog createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        return new GenericCatalog(dataSource, catalogName);
    }

    public boolean supportsNotNullColumnModifiers(DBSObject object) {
        return true;
    }
}
