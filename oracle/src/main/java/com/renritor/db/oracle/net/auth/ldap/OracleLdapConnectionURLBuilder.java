package com.renritor.db.oracle.net.auth.ldap;

import com.renritor.db.oracle.net.auth.ldap.model.OracleLdapConnectionInfo;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

/**
 * Builds the LDAP JDBC URL for the Oracle JDBC driver.
 */
public class OracleLdapConnectionURLBuilder {

    private static final String JDBC_URL_PREFIX = "jdbc:oracle:thin:@";
    private static final String LDAP_URL_PREFIX = "ldap://";

    public String build(DBPConnectionConfiguration connectionInfo) throws DBException {
        // Validation in from() runs here too, so a missing server, context or alias throws
        // DBException.
        return build(OracleLdapConnectionInfo.from(connectionInfo));
    }

    public String build(OracleLdapConnectionInfo connectionInfo) {
        StringBuilder url = new StringBuilder(JDBC_URL_PREFIX)
            .append(LDAP_URL_PREFIX)
            .append(connectionInfo.server());
        if (CommonUtils.isNotEmpty(connectionInfo.port())) {
            url.append(':').append(connectionInfo.port());
        }
        url.append('/').append(connectionInfo.serviceAlias()).append(',').append(connectionInfo.context());
        return url.toString();
    }
}
