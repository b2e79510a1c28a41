package com.renritor.db.etcd;

import com.renritor.db.etcd.model.EtcdDataSource;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Opens etcd connections: a jetcd client from the settings that the etcd connection pages save.
 */
public class EtcdDataSourceProvider implements DBPDataSourceProvider {

    @Override
    public long getFeatures() {
        // No optional provider features are declared.
        return 0;
    }

    @Override
    public EtcdDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        // Only the container is passed; the monitor is not used here.
        return new EtcdDataSource(container);
    }
}
