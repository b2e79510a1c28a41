/*
 * Network handler for the Kerberos settings that only logs its lifecycle: initialization returns
 * null without changing the connection info, and invalidation only logs. The actual Kerberos login
 * is done by the connection configurer, which reads this handler's configuration by its id.
 */
package com.renritor.db.mariadb.krb5;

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

public class MariaDBKrb5HandlerImpl implements DBWNetworkHandler, DBWConfigProvider {

	private static final Log log = Log.getLog(MariaDBKrb5HandlerImpl.class);

	@Override
	public DBPConnectionConfiguration initializeHandler(DBRProgressMonitor monitor, DBPPlatform platform,
			DBWHandlerConfiguration configuration, DBPConnectionConfiguration connectionInfo)
			throws DBException, IOException {
		log.info("MARIADB: INITIALIZE HANDLER......");
		// No altered connection configuration is produced here.
		return null;
	}

	@Override
	public void invalidateHandler(DBRProgressMonitor monitor, DBPDataSource dataSource)
			throws DBException, IOException {
		log.info("MARIADB: INVALIDATE HANDLER......");
	}

}
