/*
 * Maps optional bind credentials onto two kinds of property sets: Oracle JDBC LDAP connection
 * properties and a JNDI environment. Both public configure methods pass a setter and the three
 * target key names to one private routine, so the same presence rules apply to each.
 * isLdapConnection reports whether a configuration uses the LDAP connection type.
 */
package com.renritor.db.oracle.net.auth.ldap;

import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.naming.Context;

import org.jkiss.dbeaver.ext.oracle.model.OracleConstants;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

/**
 * JNDI and Oracle JDBC authentication helpers for LDAP net descriptor lookup.
 */
public final class LdapUtils {

    private LdapUtils() {
    }

    /**
     * True only when the configuration's connection type matches the LDAP type constant.
     */
    public static boolean isLdapConnection(DBPConnectionConfiguration connectionInfo) {
        return OracleConstants.ConnectionType.isType(connectionInfo, OracleLdapConstants.CONNECTION_TYPE);
    }

    /**
     * Adds simple bind credentials to Oracle JDBC LDAP connection properties.
     */
    public static void configureOracleAuthentication(
        Properties properties,
        DBPConnectionConfiguration connectionConfig
    ) {
        // The principal and credentials are read from auth properties under the same keys they are
        // written to here, so the driver receives exactly the values the user configured.
        configureSimpleAuthentication(
            properties::setProperty,
            OracleLdapConstants.CONNECTION_PROP_AUTHENTICATION,
            OracleLdapConstants.AUTH_PROP_PRINCIPAL,
            OracleLdapConstants.AUTH_PROP_CREDENTIALS,
            connectionConfig.getAuthProperty(OracleLdapConstants.AUTH_PROP_PRINCIPAL),
            connectionConfig.getAuthProperty(OracleLdapConstants.AUTH_PROP_CREDENTIALS)
        );
    }

    /**
     * Adds simple bind credentials to JNDI environment.
     */
    public static void configureJndiAuthentication(
        Map<String, Object> env,
        String bindDN,
        String bindPassword
    ) {
        // env::put fits the BiConsumer<String, String> because the map's values are Object.
        configureSimpleAuthentication(
            env::put,
            Context.SECURITY_AUTHENTICATION,
            Context.SECURITY_PRINCIPAL,
            Context.SECURITY_CREDENTIALS,
            bindDN,
            bindPassword
        );
    }

    private static void configureSimpleAuthentication(
        BiConsumer<String, String> propertyConsumer,
        String authenticationProperty,
        String principalProperty,
        String credentialsProperty,
        String bindDN,
        String bindPassword
    ) {
        // Simple authentication is requested when either value is present, so a password alone
        // still sets the mechanism; with neither present, nothing at all is written.
        if (CommonUtils.isNotEmpty(bindDN) || CommonUtils.isNotEmpty(bindPassword)) {
            propertyConsumer.accept(authenticationProperty, OracleLdapConstants.AUTHENTICATION_SIMPLE);
        }
        // Each value is written only when non-empty, which also keeps nulls away from Properties
        // and Hashtable, both of which reject null values.
        if (CommonUtils.isNotEmpty(bindDN)) {
            propertyConsumer.accept(principalProperty, bindDN);
        }
        if (CommonUtils.isNotEmpty(bindPassword)) {
            propertyConsumer.accept(credentialsProperty, bindPassword);
        }
    }
}
