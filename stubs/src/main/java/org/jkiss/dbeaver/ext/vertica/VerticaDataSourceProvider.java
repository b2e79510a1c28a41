// Stand-in for the host platform: opens Vertica data sources.
package org.jkiss.dbeaver.ext.vertica;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.ext.vertica.model.VerticaDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class VerticaDataSourceProvider extends GenericDataSourceProvider<VerticaDataSource> {

    @Override
    public VerticaDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new VerticaDataSource(monitor, container, new GenericMetaModel());
    }
}
