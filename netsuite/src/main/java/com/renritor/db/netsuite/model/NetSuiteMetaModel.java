/*
 * Meta model that makes the generic layer create NetSuiteDatasource objects instead of plain
 * generic ones. It otherwise keeps the base behaviour.
 */
package com.renritor.db.netsuite.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class NetSuiteMetaModel extends GenericMetaModel {

    @Override
    public GenericDataSource createDataSourceImpl(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // Passing this binds the new data source to this meta model instance, which it receives as
        // its metaModel argument.
        return new NetSuiteDatasource(monitor, container, this);
    }

    @Override
    public boolean supportsNotNullColumnModifiers(@NotNull DBSObject object) {
        // Delegates to the generic rule unchanged, so NOT NULL modifier support matches the base
        // meta model.
        return super.supportsNotNullColumnModifiers(object);
    }
}
