/*
 * Looks up one attribute of a single LDAP entry over JNDI and wraps its first value as an Oracle
 * net descriptor. getDescriptor builds a JNDI environment from the provider URL, the referral mode
 * and optional simple-bind credentials supplied by LdapUtils. It then opens a context, reads the
 * entry named from the service alias and context, and closes the context whether or not the read
 * succeeds. A missing, valueless or empty attribute yields null, while connection and naming
 * failures propagate as NamingException.
 */
package com.renritor.db.oracle.net.auth.ldap;

import com.renritor.db.oracle.net.auth.ldap.model.OracleLdapConnectionInfo;
import com.renritor.db.oracle.net.auth.ldap.model.OracleNetDescriptor;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.jkiss.utils.CommonUtils;

/**
 * Minimal JNDI client that reads one LDAP attribute, using simple bind when credentials are given.
 */
public class LdapClient {

    private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Reads the Oracle net descriptor attribute from the configured LDAP entry.
     */
    public OracleNetDescriptor getDescriptor(
        OracleLdapConnectionInfo connectionInfo,
        String bindDN,
        String bindPassword,
        String descriptorAttribute
    ) throws NamingException {
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
        env.put(Context.PROVIDER_URL, getProviderUrl(connectionInfo));
        // With "follow", JNDI chases referrals returned by the server instead of raising a
        // referral exception.
        env.put(Context.REFERRAL, "follow");
        LdapUtils.configureJndiAuthentication(env, bindDN, bindPassword);

        LdapContext ldapCtx = new InitialLdapContext(env, null);
        try {
            Attributes attrs = ldapCtx.getAttributes(
                getDistinguishedName(connectionInfo),
                new String[]{descriptorAttribute}
            );
            Attribute attr = attrs.get(descriptorAttribute);
            // Null covers an attribute absent from the entry, and size 0 covers one present
            // without values; below, only the first value is used.
            if (attr == null || attr.size() == 0) {
                return null;
            }
            String descriptor = CommonUtils.toString(attr.get());
            return CommonUtils.isEmpty(descriptor) ? null : new OracleNetDescriptor(descriptor);
        } finally {
            ldapCtx.close();
        }
    }

    private String getProviderUrl(OracleLdapConnectionInfo connectionInfo) {
        StringBuilder url = new StringBuilder("ldap://").append(connectionInfo.server());
        if (CommonUtils.isNotEmpty(connectionInfo.port())) {
            url.append(':').append(connectionInfo.port());
        }
        return url.toString();
    }

    private String getDistinguishedName(OracleLdapConnectionInfo connectionInfo) throws NamingException {
        // Rdn escapes the alias as a cn value, and LdapName parses the context, throwing
        // InvalidNameException (a NamingException) when it is not a valid DN; alias "sales" with
        // context "dc=corp,dc=com" gives cn=sales,dc=corp,dc=com.
        return new Rdn("cn", connectionInfo.serviceAlias()) + "," + new LdapName(connectionInfo.context());
    }
}
