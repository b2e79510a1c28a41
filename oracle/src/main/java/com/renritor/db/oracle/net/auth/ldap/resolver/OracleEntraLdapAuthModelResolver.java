package com.renritor.db.oracle.net.auth.ldap.resolver;

import com.renritor.db.oracle.net.auth.ldap.OracleLdapConstants;
import com.renritor.db.oracle.net.auth.ldap.model.OracleNetDescriptor;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Microsoft Entra ID interactive sign-in (TOKEN_AUTH=AZURE_INTERACTIVE): the connection goes to the
 * descriptor itself, and the sign-in moves from the descriptor to the driver's token property,
 * which opens the browser sign-in when it connects.
 */
public class OracleEntraLdapAuthModelResolver implements OracleLdapAuthModelResolver {

    public static final String PROP_TOKEN_AUTHENTICATION = "oracle.jdbc.tokenAuthentication";
    /**
     * The URL becomes this prefix followed by the descriptor text.
     */
    private static final String JDBC_URL_PREFIX = "jdbc:oracle:thin:@";

    @Override
    public String getOracleAuthModelType() {
        return OracleLdapConstants.TOKEN_AUTH_AZURE_INTERACTIVE;
    }

    @Override
    public void prepare(DBPConnectionConfiguration configuration, OracleNetDescriptor descriptor) {
        // TOKEN_AUTH is left out of the URL, so the driver receives it only through the token
        // property.
        configuration.setUrl(JDBC_URL_PREFIX + descriptor.withoutProperty(OracleLdapConstants.DESCRIPTOR_PROP_TOKEN_AUTH).descriptor());
        // The TOKEN_AUTH value is passed on exactly as the descriptor holds it.
        configuration.setProperty(PROP_TOKEN_AUTHENTICATION, descriptor.getProperty(OracleLdapConstants.DESCRIPTOR_PROP_TOKEN_AUTH));
    }
}
