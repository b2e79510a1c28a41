/*
 * Plugs the LDAP data source into the generic metadata model by overriding its factory method.
 */
package com.renritor.db.ldap.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * LDAP metadata model.
 */
public class LdapMetaModel extends GenericMetaModel {
    /**
     * LDAP metadata model constructor.
     */
    public LdapMetaModel() {
    }

    @Override
    public LdapDataSource createDataSourceImpl(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer container
    ) throws DBException {
        // Passes itself as the model, so each data source stays paired with this model.
        return new LdapDataSource(monitor, container, this);
    }
}
