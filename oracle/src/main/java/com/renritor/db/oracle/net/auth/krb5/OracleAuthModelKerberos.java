/*
 * Sets up Kerberos authentication for Oracle connections on top of the generic Kerberos model.
 * After the parent has initialised, it always sets KERBEROS5 as the authentication service. It
 * then returns the credentials object it was given. When the auth subject is not used, it also
 * turns on mutual authentication, passes the realm, and passes the ticket cache path unless kinit
 * is in use.
 */
package com.renritor.db.oracle.net.auth.krb5;

import com.renritor.net.auth.krb5.AuthModelKerberos;
import com.renritor.net.auth.krb5.AuthModelKerberosCredentials;

import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class OracleAuthModelKerberos extends AuthModelKerberos {

    final static String PROP_AUTHENTICATION_SERVICES = "oracle.net.authentication_services";
    final static String PROP_KERBEROS5_MUTUAL_AUTHENTICATION = "oracle.net.kerberos5_mutual_authentication";
    final static String AUTHENTICATION_SERVICES_KERBEROS5 = "(KERBEROS5)";

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelKerberosCredentials credentials,
                                     DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        super.initAuthentication(monitor, dataSource, credentials, configuration, connProperties);
        connProperties.setProperty(PROP_AUTHENTICATION_SERVICES, AUTHENTICATION_SERVICES_KERBEROS5);
        // isUseAuthSubject returns true here, so this block runs only in a subclass that overrides
        // it to return false.
        if(!isUseAuthSubject( dataSource.getContainer())){
            connProperties.setProperty(PROP_KERBEROS5_MUTUAL_AUTHENTICATION, "true");
            String realm = credentials.getKrbRealmName();

            boolean kinit = credentials.isUseKinit();
            String ccFilePath = credentials.getCacheFilePath();

            // The cache file property is set only when kinit is off.
            if (!kinit) {
                connProperties.setProperty("oracle.net.kerberos5_cc_name", ccFilePath);
            }

            connProperties.setProperty("oracle.net.KerberosRealm", realm);
        }
        return credentials;
    }

    /**
     * Subclasses may override this to return false, which passes the realm and cache settings to
     * the driver directly.
     */
    protected boolean isUseAuthSubject(DBPDataSourceContainer dataSource) {
        return true;
    }
}
