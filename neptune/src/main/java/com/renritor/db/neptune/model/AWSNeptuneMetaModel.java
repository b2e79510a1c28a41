/*
 * Meta model whose only override makes the generic framework build an AWSNeptuneDataSource for
 * each container, passing this meta model in, so Neptune connections get the Neptune dialect and
 * initialization.
 */
package com.renritor.db.neptune.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AWSNeptuneMetaModel extends GenericMetaModel {

    private static final Log log = Log.getLog(AWSNeptuneMetaModel.class);


    @Override
    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new AWSNeptuneDataSource(monitor, container, this);
    }
}
