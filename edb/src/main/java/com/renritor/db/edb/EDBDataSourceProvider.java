/*
 * Plugs EDB into the PostgreSQL provider: the base class is given EDBDataSource as its data source
 * class, and each call to openDataSource builds a new EDBDataSource for the given container.
 */
package com.renritor.db.edb;

import com.renritor.db.edb.model.EDBDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.PostgreDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class EDBDataSourceProvider extends PostgreDataSourceProvider {

    public EDBDataSourceProvider() {
        super(EDBDataSource.class);
    }

    @Override
    public EDBDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        return new EDBDataSource(monitor, container);
    }
}
