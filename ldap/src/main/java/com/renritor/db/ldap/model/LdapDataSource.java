/*
 * Reads an LDAP directory through the JDBC metadata connection and exposes it as a lazily loaded
 * tree of nodes rooted at the driver's base DN. initialize clears the cached root and base DN and
 * then reloads them, so reference checks see the new base. Node objects call back into
 * readChildren and readAttributes the first time they need their children or attributes.
 * resolveDirectoryNode turns a DN string into a node by walking that tree from the root, and maps
 * failures to LdapReferenceException reasons. Most steps check the monitor first, so cancelling
 * stops loading with a DBException.
 */
package com.renritor.db.ldap.model;

import com.renritor.jdbc.ldap.LdapDirectoryStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * LDAP data source metadata.
 */
public class LdapDataSource extends GenericDataSource {
    /**
     * Holds at most the single root node. Null means not yet loaded, and getDirectoryRoots fills
     * it under the instance lock.
     */
    private List<LdapDirectoryNode> directoryRoots;
    /**
     * Parsed base DN, set together with directoryRoots and null until the root has loaded. It is
     * volatile because isReferenceNavigable reads it without taking the lock.
     */
    private volatile LdapName directoryBaseDn;

    /**
     * LDAP data source constructor.
     *
     * @param monitor progress monitor
     * @param container data source container
     * @param metaModel metadata model
     * @throws DBException if the data source cannot be initialized
     */
    public LdapDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, LdapMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel, new GenericSQLDialect());
    }

    @Override
    protected boolean isPopulateClientAppName() {
        return false;
    }

    @Override
    public boolean isDataTypesVisible() {
        return false;
    }

    @Override
    public String getObjectTypeTerm(String namespace, String type, boolean plural) {
        // Relabels the generic "table" object type as LDAP object class or object classes,
        // choosing by the plural flag. Every other type keeps the generic term.
        if ("table".equals(type)) {
            return plural ? LdapMessages.object_classes : LdapMessages.object_class;
        }
        return super.getObjectTypeTerm(namespace, type, plural);
    }

    @Override
    public synchronized void initialize(DBRProgressMonitor monitor) throws DBException {
        // Both caches are cleared before the generic initialization so a reconnect does not keep
        // the previous base DN or root. The root is then read eagerly, so directoryBaseDn is set
        // before any attribute asks whether a reference is navigable.
        directoryRoots = null;
        directoryBaseDn = null;
        super.initialize(monitor);
        getDirectoryRoots(monitor);
    }

    /**
     * Returns LDAP directory roots.
     *
     * @param monitor progress monitor
     * @return LDAP directory roots
     * @throws DBException if the LDAP directory root cannot be read
     */
    @Association
    public synchronized List<LdapDirectoryNode> getDirectoryRoots(DBRProgressMonitor monitor) throws DBException {
        checkCanceled(monitor);
        // The root is read once per initialization. Later calls return the cached list until
        // initialize clears it.
        if (directoryRoots == null) {
            try (var session = (JDBCSession) DBUtils.openMetaSession(monitor, this, "Read LDAP directory root");
                 var statement = session.createStatement()) {
                // The base DN comes from the driver's own statement type, so unwrap fails with
                // SQLException for any other driver. An empty base DN gives a root named Root DSE.
                String baseDn = statement.unwrap(LdapDirectoryStatement.class).getBaseDn();
                var root = new LdapDirectoryNode(this, baseDn, null);
                // Checked again after the node is built, so a cancel during the read leaves both
                // fields null rather than half set.
                checkCanceled(monitor);
                // A new LdapName instance is created on each load. ArrayValue compares base DNs by
                // identity, so this is what makes its cached reference list recompute after
                // reinitialization.
                directoryBaseDn = new LdapName(baseDn);
                directoryRoots = List.of(root);
            } catch (SQLException | InvalidNameException e) {
                throw new DBException("Cannot read LDAP directory root", e);
            }
        }
        return directoryRoots;
    }

    /**
     * Reads LDAP directory children.
     *
     * @param monitor progress monitor
     * @param parent parent directory node
     * @return LDAP directory children
     * @throws DBException if the LDAP directory entries cannot be read
     */
    List<LdapDirectoryNode> readChildren(
            DBRProgressMonitor monitor,
            LdapDirectoryNode parent
    ) throws DBException {
        checkCanceled(monitor);
        String task = "Read LDAP directory entries";
        try (var session = (JDBCSession) DBUtils.openMetaSession(monitor, this, task);
             var statement = session.createStatement()) {
            // Registering the statement as a monitor block lets cancellation act on the running
            // statement. endBlock in the finally always unregisters it, even when a cancel check
            // throws.
            monitor.startBlock(statement, task);
            try {
                checkCanceled(monitor);
                var directory = statement.unwrap(LdapDirectoryStatement.class);
                List<LdapDirectoryNode> children = new ArrayList<>();
                // Each row describes one child entry, read from the dn and objectClass columns. A
                // malformed dn makes the node constructor throw InvalidNameException, which the
                // outer catch wraps.
                try (var result = directory.readChildren(parent.getDistinguishedName())) {
                    while (result.next()) {
                        checkCanceled(monitor);
                        children.add(new LdapDirectoryNode(
                                parent,
                                result.getString("dn"),
                                result.getString("objectClass")
                        ));
                    }
                }
                // Children are ordered by display name ignoring case, so "ou=b" sorts after
                // "OU=a". The returned list is an unmodifiable copy, which getChildren caches as
                // is.
                children.sort(Comparator.comparing(
                        LdapDirectoryNode::getName,
                        String.CASE_INSENSITIVE_ORDER
                ));
                checkCanceled(monitor);
                return List.copyOf(children);
            } finally {
                monitor.endBlock();
            }
        } catch (SQLException | InvalidNameException e) {
            throw new DBException("Cannot read LDAP directory entries", e);
        }
    }

    /**
     * Reads LDAP directory entry attributes.
     *
     * @param monitor progress monitor
     * @param parent parent directory node
     * @return LDAP directory entry attributes
     * @throws DBException if LDAP directory entry attributes cannot be read
     */
    List<LdapDirectoryAttribute> readAttributes(
            DBRProgressMonitor monitor,
            LdapDirectoryNode parent
    ) throws DBException {
        checkCanceled(monitor);
        String task = "Read LDAP entry attributes";
        try (var session = (JDBCSession) DBUtils.openMetaSession(monitor, this, task);
             var statement = session.createStatement()) {
            monitor.startBlock(statement, task);
            try {
                checkCanceled(monitor);
                var directory = statement.unwrap(LdapDirectoryStatement.class);
                List<LdapDirectoryAttribute> attributes = new ArrayList<>();
                // Rows arrive as one name/value pair per row. The case-insensitive TreeMap merges
                // names that differ only in case under the first spelling seen, and yields
                // attributes in case-insensitive name order.
                Map<String, List<Object>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                try (var result = directory.readAttributes(parent.getDistinguishedName())) {
                    while (result.next()) {
                        checkCanceled(monitor);
                        // Every key gets one value as soon as it is created, so getFirst below
                        // never sees an empty list.
                        values.computeIfAbsent(result.getString("name"), ignored -> new ArrayList<>())
                                .add(result.getObject("value"));
                    }
                }
                for (var entry : values.entrySet()) {
                    checkCanceled(monitor);
                    List<Object> entryValues = entry.getValue();
                    // A list value makes the attribute wrap it in ArrayValue. Example: two mail
                    // rows give a two-element list. One cn row gives the bare value, unless the
                    // driver reports cn as multi-valued, in which case it stays a one-element
                    // list.
                    attributes.add(new LdapDirectoryAttribute(
                            parent,
                            entry.getKey(),
                            entryValues.size() > 1 || directory.isMultiValuedAttribute(entry.getKey())
                                    ? entryValues
                                    : entryValues.getFirst()
                    ));
                }
                checkCanceled(monitor);
                return List.copyOf(attributes);
            } finally {
                monitor.endBlock();
            }
        } catch (SQLException e) {
            throw new DBException("Cannot read LDAP entry attributes", e);
        }
    }

    /**
     * Resolves a distinguished name to a directory node within the current base distinguished name.
     *
     * @param monitor progress monitor
     * @param distinguishedName LDAP distinguished name
     * @return resolved directory node
     * @throws DBException if the distinguished name cannot be resolved
     */
    public LdapDirectoryNode resolveDirectoryNode(
            DBRProgressMonitor monitor,
            String distinguishedName
    ) throws DBException {
        checkCanceled(monitor);
        LdapName target;
        // A DN that cannot be parsed fails as INVALID_DN. Cancellation is checked first so that a
        // pending cancel wins over the parse error.
        try {
            target = new LdapName(distinguishedName);
        } catch (InvalidNameException | IllegalArgumentException e) {
            checkCanceled(monitor);
            throw new LdapReferenceException(LdapReferenceException.Reason.INVALID_DN, e);
        }
        try {
            // Loads the root if needed, and the walk starts from the only root node.
            LdapDirectoryNode node = getDirectoryRoots(monitor).getFirst();
            checkCanceled(monitor);
            LdapName currentName = new LdapName(node.getDistinguishedName());
            // LdapName.startsWith compares from the rightmost RDN, so the target must lie under
            // the root's DN. An empty root DN (Root DSE) accepts every target.
            if (!target.startsWith(currentName)) {
                throw new LdapReferenceException(LdapReferenceException.Reason.OUTSIDE_BASE, null);
            }
            // Each pass picks, among the current node's children, the longest DN that lies under
            // the current DN and is itself a prefix of the target. Example: from dc=example,dc=com
            // toward cn=a,ou=people,dc=example,dc=com, the walk takes ou=people,dc=example,dc=com
            // first. Then cn=a,ou=people,dc=example,dc=com matches exactly and the loop stops.
            while (!target.equals(currentName)) {
                checkCanceled(monitor);
                LdapDirectoryNode next = null;
                LdapName nextName = currentName;
                // Children load through the node's cache, so repeated resolutions reuse entries
                // already read.
                for (LdapDirectoryNode child : node.getChildren(monitor)) {
                    checkCanceled(monitor);
                    LdapName childName = new LdapName(child.getDistinguishedName());
                    if (childName.size() > nextName.size()
                            && childName.startsWith(currentName)
                            && target.startsWith(childName)) {
                        next = child;
                        nextName = childName;
                    }
                }
                // No child leads toward the target, so the entry is reported as not found.
                if (next == null) {
                    throw new LdapReferenceException(LdapReferenceException.Reason.NOT_FOUND, null);
                }
                node = next;
                currentName = nextName;
            }
            checkCanceled(monitor);
            return node;
        } catch (DBException e) {
            // Reference errors and cancellations pass through unchanged. checkCanceled throws a
            // plain DBException, which is caught here and recognized through monitor.isCanceled.
            if (e instanceof LdapReferenceException || monitor.isCanceled() || DBExecUtils.isExecutionCanceled(null, e)) {
                throw e;
            }
            var reason = LdapReferenceException.Reason.READ_FAILED;
            // Walks the cause chain. A SQL state of HY008 or 57014 anywhere in it rethrows the
            // original exception. An SQLTimeoutException or state HYT00/HYT01 sets the reason to
            // TIMED_OUT, and any other failure stays READ_FAILED.
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof SQLException sqlException) {
                    if ("HY008".equals(sqlException.getSQLState()) || "57014".equals(sqlException.getSQLState())) {
                        throw e;
                    }
                    if (sqlException instanceof SQLTimeoutException
                            || "HYT00".equals(sqlException.getSQLState())
                            || "HYT01".equals(sqlException.getSQLState())) {
                        reason = LdapReferenceException.Reason.TIMED_OUT;
                    }
                }
                // Stops on a cause that refers to itself, which would otherwise loop forever.
                if (cause.getCause() == cause) {
                    break;
                }
            }
            throw new LdapReferenceException(reason, e);
        } catch (InvalidNameException | IllegalArgumentException e) {
            checkCanceled(monitor);
            throw new LdapReferenceException(LdapReferenceException.Reason.READ_FAILED, e);
        }
    }

    /**
     * Package-private so ArrayValue can read the current base DN for its cache check. It is null
     * before the root has loaded.
     */
    LdapName getDirectoryBaseDn() {
        return directoryBaseDn;
    }

    /**
     * Checks whether a distinguished name lies within the current LDAP directory base.
     *
     * @param distinguishedName LDAP distinguished name from an attribute value
     * @return {@code true} if the distinguished name starts with the current base distinguished name
     */
    public boolean isReferenceNavigable(String distinguishedName) {
        // Reads the volatile field once, so the null check and the prefix test use the same value.
        // Example: with base dc=example,dc=com, uid=x,dc=example,dc=com is navigable and
        // uid=x,dc=other is not. Every DN is rejected before the root loads.
        LdapName baseDn = directoryBaseDn;
        if (baseDn == null || distinguishedName == null) {
            return false;
        }
        try {
            return new LdapName(distinguishedName).startsWith(baseDn);
        } catch (InvalidNameException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Cancellation is reported as a plain DBException with a fixed message. Callers tell it apart
     * from other failures by asking the monitor.
     */
    private void checkCanceled(DBRProgressMonitor monitor) throws DBException {
        if (monitor.isCanceled()) {
            throw new DBException("LDAP directory loading canceled");
        }
    }
}
