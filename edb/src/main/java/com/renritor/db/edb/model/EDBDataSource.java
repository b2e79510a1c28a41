/*
 * PostgreSQL data source that substitutes EDBDatabase wherever the base class builds a database
 * object. Each of the three factory overloads matches one way a database is made: from a catalog
 * result row, from a bare name, or from full creation settings (owner, template, tablespace,
 * charset). Each overload passes its arguments unchanged to the matching EDBDatabase constructor,
 * with this data source as the parent.
 */
package com.renritor.db.edb.model;

import java.sql.ResultSet;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreCharset;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreTablespace;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class EDBDataSource extends PostgreDataSource {

    /**
     * Adds no state of its own, so connection setup is left to PostgreDataSource.
     */
    public EDBDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container)
            throws DBException {
        super(monitor, container);
    }

    @NotNull
    @Override
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, ResultSet dbResult) throws DBException {
        return new EDBDatabase(monitor, this, dbResult);
    }

    @NotNull
    @Override
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name) throws DBException {
        return new EDBDatabase(monitor, this, name);
    }

    @NotNull
    @Override
    public PostgreDatabase createDatabaseImpl(
            DBRProgressMonitor monitor,
            String name,
            PostgreRole owner,
            String templateName,
            PostgreTablespace defaultTablespace,
            PostgreCharset defaultCharset
    ) throws DBException {
        return new EDBDatabase(monitor, this, name, owner, templateName, defaultTablespace, defaultCharset);
    }

}
