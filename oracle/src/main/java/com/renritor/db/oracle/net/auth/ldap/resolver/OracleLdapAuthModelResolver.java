package com.renritor.db.oracle.net.auth.ldap.resolver;

import com.renritor.db.oracle.net.auth.ldap.model.OracleNetDescriptor;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * Prepares a connection whose LDAP net descriptor names a token sign-in (TOKEN_AUTH): one resolver
 * per TOKEN_AUTH value.
 */
public interface OracleLdapAuthModelResolver {

    /**
     * The TOKEN_AUTH value this resolver takes, matched ignoring case.
     */
    String getOracleAuthModelType();

    /**
     * Sets the connection's URL and properties from the descriptor.
     */
    void prepare(DBPConnectionConfiguration configuration, OracleNetDescriptor descriptor) throws DBException;
}
