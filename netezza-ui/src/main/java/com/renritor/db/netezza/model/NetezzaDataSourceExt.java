/*
 * Makes the Netezza connection's data source on the generic layer, passing monitor, container,
 * meta model and dialect straight to GenericDataSource with nothing added; NetezzaMetaModel
 * creates it, and NetezzaUser and NetezzaSessionManager hold it.
 */
package com.renritor.db.netezza.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

/**
 * A Netezza connection on the generic layer.
 */
public class NetezzaDataSourceExt extends GenericDataSource {

    public NetezzaDataSourceExt(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel,
            SQLDialect dialect) throws DBException {
        super(monitor, container, metaModel, dialect);
    }
}
