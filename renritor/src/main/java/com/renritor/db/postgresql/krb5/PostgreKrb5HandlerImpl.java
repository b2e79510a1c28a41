/*
 * Network handler for the Kerberos settings that only logs when it is initialized or invalidated;
 * the Kerberos setup itself is done by PostgreKerberosConnectionConfigurer.
 */
package com.renritor.db.postgresql.krb5;

import java.io.IOException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWConfigProvider;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.DBWNetworkHandler;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class PostgreKrb5HandlerImpl implements DBWNetworkHandler, DBWConfigProvider {

    private static final Log log = Log.getLog(PostgreKrb5HandlerImpl.class);

    /**
     * Logs and returns null instead of an altered connection configuration, without reading the
     * handler configuration.
     */
    @Override
    public DBPConnectionConfiguration initializeHandler(DBRProgressMonitor monitor, DBPPlatform platform, DBWHandlerConfiguration configuration, DBPConnectionConfiguration connectionInfo) throws DBException, IOException {
        log.info("INITIALIZE HANDLER......");
        return null;
    }

    /**
     * Logs only, since the handler holds no state to release.
     */
    @Override
    public void invalidateHandler(DBRProgressMonitor monitor, DBPDataSource dataSource) throws DBException, IOException {
        log.info("INVALIDATE HANDLER......");
    }
}
