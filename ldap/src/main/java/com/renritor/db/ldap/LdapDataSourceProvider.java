package com.renritor.db.ldap;

import org.jkiss.dbeaver.ext.generic.GenericDataSourceProviderBasic;

/**
 * LDAP data source provider.
 */
public class LdapDataSourceProvider extends GenericDataSourceProviderBasic {
    /**
     * LDAP data source provider constructor.
     */
    public LdapDataSourceProvider() {
    }
}
