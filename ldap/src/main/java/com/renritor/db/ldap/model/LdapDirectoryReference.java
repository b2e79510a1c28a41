/*
 * Wraps an LDAP DN attribute value as a navigable reference whose target is an LdapDirectoryNode.
 * Display text comes from the value's string form. Resolution uses only its distinguished name and
 * delegates to the data source's tree walk, so failures surface as LdapReferenceException reasons
 * or as cancellation.
 */
package com.renritor.db.ldap.model;

import com.renritor.jdbc.ldap.LdapDn;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.impl.struct.AbstractObjectReference;
import org.jkiss.dbeaver.model.impl.struct.AbstractObjectType;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObjectType;

/**
 * Reference to an LDAP directory node attached to an attribute value.
 */
public final class LdapDirectoryReference extends AbstractObjectReference<LdapDataSource>
        implements DBPImageProvider {
    /**
     * One shared object type for every reference, named LDAP_DN, with the reference icon and the
     * node class as target.
     */
    private static final DBSObjectType TYPE = new AbstractObjectType(
            "LDAP_DN",
            null,
            DBIcon.TYPE_REFERENCE,
            LdapDirectoryNode.class
    );
    private final String distinguishedName;

    /**
     * LDAP directory reference constructor.
     *
     * @param dataSource LDAP data source
     * @param reference LDAP reference value
     */
    public LdapDirectoryReference(LdapDataSource dataSource, LdapDn reference) {
        super(
                reference.toString(),
                dataSource,
                null,
                LdapDirectoryNode.class,
                TYPE,
                reference.toString()
        );
        // Kept apart from the display string so that resolution uses the DN alone.
        this.distinguishedName = reference.getDistinguishedName();
    }

    @Override
    public LdapDirectoryNode resolveObject(DBRProgressMonitor monitor) throws DBException {
        return getContainer().resolveDirectoryNode(monitor, distinguishedName);
    }

    /**
     * Returns LDAP distinguished name.
     *
     * @return LDAP distinguished name
     */
    public String getDistinguishedName() {
        return distinguishedName;
    }

    @Override
    public DBPImage getObjectImage() {
        return DBIcon.TYPE_REFERENCE;
    }
}
