/*
 * Holds the strings shared by the LDAP support: the connection type, the provider property naming
 * the LDAP context, the Oracle JDBC LDAP security property names, the simple-authentication value,
 * and the descriptor property that selects a token auth model.
 */
package com.renritor.db.oracle.net.auth.ldap;

public final class OracleLdapConstants {

    public static final String CONNECTION_TYPE = "LDAP";

    public static final String PROP_LDAP_CONTEXT = "@dbeaver-ldap-context@";

    /**
     * Read from the connection's auth properties and also written back as driver properties by
     * LdapUtils.configureOracleAuthentication.
     */
    public static final String AUTH_PROP_PRINCIPAL = "oracle.net.ldap.security.principal";
    public static final String AUTH_PROP_CREDENTIALS = "oracle.net.ldap.security.credentials";

    public static final String CONNECTION_PROP_AUTHENTICATION = "oracle.net.ldap.security.authentication";
    public static final String AUTHENTICATION_SIMPLE = "simple";
    public static final String DESCRIPTOR_PROP_TOKEN_AUTH = "TOKEN_AUTH";

    public static final String TOKEN_AUTH_AZURE_INTERACTIVE = "AZURE_INTERACTIVE";

    private OracleLdapConstants() {
    }
}
