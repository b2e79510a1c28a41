/*
 * Represents one LDAP entry in the navigator tree. Its children and attributes are loaded on first
 * request through the data source and cached until refreshObject clears them. The display name and
 * icon are computed once in the constructor from the DN, the parent and the object class string.
 * getChildren, getAttributes and refreshObject are synchronized on the node, so a refresh cannot
 * interleave with a load of the same node.
 */
package com.renritor.db.ldap.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

/**
 * LDAP directory node metadata.
 */
public class LdapDirectoryNode implements DBSObjectContainer, DBPQualifiedObject, DBPRefreshableObject, DBPImageProvider {
    /**
     * Bundle icons shared by all nodes. The directory icon marks top-level entries and domain
     * entries.
     */
    private static final DBPImage DIRECTORY_ICON = new DBIcon("platform:/plugin/com.renritor.db.ldap/icons/ldap_directory.svg");
    private static final DBPImage ORGANIZATIONAL_UNIT_ICON = new DBIcon("platform:/plugin/com.renritor.db.ldap/icons/ldap_ou.svg");
    private final DBSObject parent;
    private final String distinguishedName;
    private final String name;
    private final String objectClasses;
    private final DBPImage image;
    /**
     * Null until first requested. refreshObject resets both to null to force a reread.
     */
    private List<LdapDirectoryNode> children;
    private List<LdapDirectoryAttribute> attributes;

    /**
     * LDAP directory node constructor.
     *
     * @param parent parent object
     * @param distinguishedName LDAP distinguished name
     * @param objectClasses LDAP object classes
     * @throws InvalidNameException if the distinguished name is invalid
     */
    public LdapDirectoryNode(DBSObject parent, String distinguishedName, String objectClasses) throws InvalidNameException {
        this.parent = parent;
        this.distinguishedName = distinguishedName;
        this.objectClasses = objectClasses;
        // Parsing here makes a malformed DN fail construction with InvalidNameException. LdapName
        // indexes RDNs from the right, so size() - 1 below is the leftmost RDN. Example:
        // cn=a,ou=people,dc=example,dc=com under a non-root node is named cn=a, while an empty DN
        // is named Root DSE.
        LdapName dn = new LdapName(distinguishedName);
        // Top-level entries (under the data source or the Root DSE) show their full DN
        this.name = dn.isEmpty()
                ? "Root DSE"
                : !(parent instanceof LdapDataSource)
                && (!(parent instanceof LdapDirectoryNode node) || !node.distinguishedName.isEmpty())
                ? dn.getRdn(dn.size() - 1).toString()
                : distinguishedName;
        // Computed last, after the fields it reads are set.
        this.image = resolveImage();
    }

    @Override
    public DBPImage getObjectImage() {
        return image;
    }

    /**
     * Picks an icon by the first matching rule, so order matters. An entry listing both computer
     * and user gets the server icon. One listing organizationalUnit and group gets the OU icon.
     */
    private DBPImage resolveImage() {
        // Top-level entries use the directory icon whatever their classes.
        if (parent instanceof LdapDataSource || parent instanceof LdapDirectoryNode node && node.distinguishedName.isEmpty()) {
            return DIRECTORY_ICON;
        }
        if (objectClasses == null || objectClasses.isBlank()) {
            return DBIcon.TYPE_OBJECT;
        }
        // Lowercasing and then splitting on brackets, quotes, commas and whitespace accepts both a
        // list form such as ["top","organizationalUnit"] and a plain space-separated form. An
        // empty token from a leading separator is harmless.
        Set<String> classes = new HashSet<>(Arrays.asList(
                objectClasses.toLowerCase(Locale.ROOT).split("[\\[\\]\",\\s]+")
        ));
        if (classes.contains("organizationalunit")) {
            return ORGANIZATIONAL_UNIT_ICON;
        }
        if (classes.contains("domain") || classes.contains("domaindns")) {
            return DIRECTORY_ICON;
        }
        if (classes.contains("computer")) {
            return DBIcon.TREE_SERVER;
        }
        if (classes.contains("group")
                || classes.contains("groupofnames")
                || classes.contains("groupofuniquenames")
                || classes.contains("posixgroup")) {
            return DBIcon.TREE_USER_GROUP;
        }
        if (classes.contains("person")
                || classes.contains("organizationalperson")
                || classes.contains("inetorgperson")
                || classes.contains("user")
                || classes.contains("posixaccount")) {
            return DBIcon.TREE_USER;
        }
        if (classes.contains("container") || classes.contains("builtindomain")) {
            return DBIcon.TREE_FOLDER;
        }
        return DBIcon.TYPE_OBJECT;
    }

    /**
     * Returns directory entry name.
     *
     * @return directory entry name
     */
    @Property(viewable = true, order = 1)
    public String getName() {
        return name;
    }

    /**
     * Returns LDAP distinguished name.
     *
     * @return LDAP distinguished name
     */
    @Property(name = "Distinguished name", viewable = true, order = 2)
    public String getDistinguishedName() {
        return distinguishedName;
    }

    /**
     * Returns LDAP object classes.
     *
     * @return LDAP object classes
     */
    @Property(name = "Object classes", viewable = true, order = 3)
    public String getObjectClasses() {
        return objectClasses;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return distinguishedName;
    }

    @Override
    public String getDescription() {
        return objectClasses;
    }

    @Override
    public DBSObject getParentObject() {
        return parent;
    }

    @Override
    public LdapDataSource getDataSource() {
        // Walks up the parent chain, and the cast holds when the chain ends at an LdapDataSource.
        return (LdapDataSource) parent.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * Returns directory children.
     *
     * @param monitor progress monitor
     * @return directory children
     * @throws DBException if the LDAP directory children cannot be read
     */
    @Association
    public synchronized Collection<LdapDirectoryNode> getChildren(
            DBRProgressMonitor monitor
    ) throws DBException {
        // Cancellation is checked even when the children are cached, so a canceled monitor always
        // fails the call.
        if (monitor.isCanceled()) {
            throw new DBException("LDAP directory loading canceled");
        }
        if (children == null) {
            // Only a successful read is cached. An exception leaves children null, so the next
            // call retries.
            children = getDataSource().readChildren(monitor, this);
        }
        return children;
    }

    /**
     * Returns directory entry attributes.
     *
     * @param monitor progress monitor
     * @return directory entry attributes
     * @throws DBException if the LDAP entry attributes cannot be read
     */
    @Association
    public synchronized List<LdapDirectoryAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException {
        if (monitor.isCanceled()) {
            throw new DBException("LDAP directory loading canceled");
        }
        if (attributes == null) {
            List<LdapDirectoryAttribute> loaded = getDataSource().readAttributes(monitor, this);
            // A cancel that arrives after the read completes still discards the result, leaving
            // attributes null for a later retry.
            if (monitor.isCanceled()) {
                throw new DBException("LDAP directory loading canceled");
            }
            attributes = loaded;
        }
        return attributes;
    }

    @Override
    public LdapDirectoryNode getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        try {
            // Matches against getName, so the key must be in that form: a full DN for top-level
            // children, or a single RDN such as ou=people below them. A childName that fails to
            // parse becomes a DBException, and no match returns null.
            LdapName requested = new LdapName(childName);
            for (LdapDirectoryNode child : getChildren(monitor)) {
                if (requested.equals(new LdapName(child.getName()))) {
                    return child;
                }
            }
            return null;
        } catch (InvalidNameException e) {
            throw new DBException("Invalid LDAP entry name", e);
        }
    }

    @Override
    public Class<LdapDirectoryNode> getPrimaryChildType(DBRProgressMonitor monitor) {
        return LdapDirectoryNode.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        // Ignores scope and loads only the children. Attributes stay lazy.
        getChildren(monitor);
    }

    @Override
    public synchronized LdapDirectoryNode refreshObject(DBRProgressMonitor monitor) {
        // Only this node's caches are cleared. The next getChildren builds new child nodes with
        // empty caches of their own.
        children = null;
        attributes = null;
        return this;
    }
}
