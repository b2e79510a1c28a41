/*
 * Builds connection URLs for Oracle connections and opens the extended Oracle data source type.
 * The URL depends on whether the connection configuration is judged to use LDAP. If it is, the
 * LDAP URL builder held by this provider builds the URL. Otherwise the inherited Oracle logic
 * builds it. The extended data source class is also passed to the parent constructor.
 */
package com.renritor.db.oracle;

import com.renritor.db.oracle.model.OracleDataSourceExt;
import com.renritor.db.oracle.net.auth.ldap.LdapUtils;
import com.renritor.db.oracle.net.auth.ldap.OracleLdapConnectionURLBuilder;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.OracleDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * OracleDataSourceProviderExt builds LDAP connection URLs for connections that use LDAP authentication.
 */
public class OracleDataSourceProviderExt extends OracleDataSourceProvider {

    /**
     * Created once per provider and reused for every LDAP connection URL it builds.
     */
    private final OracleLdapConnectionURLBuilder ldapConnectionURLBuilder;

    public OracleDataSourceProviderExt() {
        super(OracleDataSourceExt.class);

        ldapConnectionURLBuilder = new OracleLdapConnectionURLBuilder();
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        // The LDAP check runs first, so an LDAP-configured connection never reaches the parent's
        // URL logic and the driver argument plays no part in its URL.
        if (LdapUtils.isLdapConnection(connectionInfo)) {
            return ldapConnectionURLBuilder.build(connectionInfo);
        }
        return super.getConnectionURL(driver, connectionInfo);
    }

    @Override
    public OracleDataSourceExt openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new OracleDataSourceExt(monitor, container);
    }
}
