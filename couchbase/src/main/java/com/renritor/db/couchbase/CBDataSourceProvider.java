/*
 * Connects Couchbase to DBeaver's data source framework. The platform asks this provider for a
 * connection URL built from the configured host and port, and for a live data source for a saved
 * connection container. Nothing is set up at init. Connection properties come from elsewhere,
 * since none are returned here.
 */
package com.renritor.db.couchbase;

import com.renritor.db.couchbase.model.CouchbaseDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * CBDataSourceProvider
 */
public class CBDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(CBDataSourceProvider.class);

    @Override
    public void init(@NotNull DBPPlatform platform) {
    }

    @Override
    public long getFeatures() {
        return 2L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        return null;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "couchbase://" + connectionInfo.getHostName() + ":" + connectionInfo.getHostPort();
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // Each call opens a new CouchbaseDataSource for the container; the provider itself keeps no
        // per-connection state.
        return new CouchbaseDataSource(monitor, container);
    }

}
