/*
 * Holds the four trimmed fields needed to reach the directory entry and build the LDAP URL. from
 * reads them from the configuration's host, port, database name and LDAP-context provider
 * property. Server, context and service alias are required, and the first one missing, in that
 * order, raises DBException. The port is optional and is passed through notEmpty, so an absent
 * port becomes an empty string.
 */
package com.renritor.db.oracle.net.auth.ldap.model;

import com.renritor.db.oracle.net.auth.ldap.OracleLdapConstants;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

public record OracleLdapConnectionInfo(
    String server,
    String port,
    String serviceAlias,
    String context
) {

    public static OracleLdapConnectionInfo from(DBPConnectionConfiguration configuration) throws DBException {
        String server = CommonUtils.trim(configuration.getHostName());
        String port = CommonUtils.trim(configuration.getHostPort());
        String serviceAlias = CommonUtils.trim(configuration.getDatabaseName());
        String context = CommonUtils.trim(configuration.getProviderProperty(OracleLdapConstants.PROP_LDAP_CONTEXT));

        // The checks run on trimmed values, so whitespace-only input counts as missing.
        if (CommonUtils.isEmpty(server)) {
            throw new DBException("Oracle LDAP server is not specified");
        }
        if (CommonUtils.isEmpty(context)) {
            throw new DBException("Oracle LDAP context is not specified");
        }
        if (CommonUtils.isEmpty(serviceAlias)) {
            throw new DBException("Oracle LDAP service alias is not specified");
        }

        return new OracleLdapConnectionInfo(server, CommonUtils.notEmpty(port), serviceAlias, context);
    }
}
