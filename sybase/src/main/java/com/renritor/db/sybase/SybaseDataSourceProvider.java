/*
 * Plugs the Sybase data source into the SQL Server generic provider: the constructor registers
 * SybaseDataSource as its class, and openDataSource builds a new SybaseDataSource from the monitor
 * and container on each call.
 */
package com.renritor.db.sybase;

import com.renritor.db.sybase.model.SybaseDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.mssql.SQLServerGenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class SybaseDataSourceProvider extends SQLServerGenericDataSourceProvider {
    public SybaseDataSourceProvider() {
        super(SybaseDataSource.class);
    }

    @Override
    public SybaseDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        return new SybaseDataSource(monitor, container);
    }
}
