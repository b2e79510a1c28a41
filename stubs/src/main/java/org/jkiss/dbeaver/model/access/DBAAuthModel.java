// Stand-in for the host platform: how a connection signs in, with the credentials it keeps.
package org.jkiss.dbeaver.model.access;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBAAuthModel<CREDENTIALS> {

    CREDENTIALS createCredentials();

    CREDENTIALS loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration);

    void saveCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, CREDENTIALS credentials);

    /** Run before the connection opens: sets up sign-in and the connection properties; returns what the session keeps. */
    default Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, CREDENTIALS credentials,
                                      DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        return credentials;
    }

    /** Brings the credentials up to date before a reconnect. */
    default void refreshCredentials(DBRProgressMonitor monitor, DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration,
                                    CREDENTIALS credentials) throws DBException {
    }

    /** Puts the credentials into the connection properties (the secured ones only when asked). */
    default void collectConnectionProperties(DBPDataSourceContainer dataSource, CREDENTIALS credentials, DBPConnectionConfiguration configuration,
                                             Properties properties, boolean collectSecuredProps) {
    }

    /** Run after the connection closed. */
    default void endAuthentication(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration, Properties connProperties) {
    }
}
