package com.renritor.db.ldap.model;

import com.renritor.jdbc.ldap.LdapDn;
import com.renritor.jdbc.ldap.LdapDnValues;

import java.util.Collections;
import java.util.List;

import javax.naming.ldap.LdapName;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * LDAP directory entry attribute.
 */
public class LdapDirectoryAttribute implements DBSObject, DBPImageProvider {
    private final LdapDirectoryNode parent;
    private final String name;
    private final Object value;

    /**
     * LDAP directory attribute constructor.
     *
     * @param parent parent directory entry
     * @param name attribute name
     * @param value attribute value
     */
    public LdapDirectoryAttribute(LdapDirectoryNode parent, String name, String value) {
        this(parent, name, (Object) value);
    }

    /**
     * LDAP directory attribute constructor.
     *
     * @param parent parent directory entry
     * @param name attribute name
     * @param value attribute value
     */
    public LdapDirectoryAttribute(LdapDirectoryNode parent, String name, Object value) {
        this.parent = parent;
        this.name = name;
        // A list value is wrapped in ArrayValue, so every other method sees either one value or an
        // ArrayValue, never a raw list.
        this.value = value instanceof List<?> values
                ? new ArrayValue(parent.getDataSource(), values)
                : value;
    }

    /**
     * Returns attribute name.
     *
     * @return attribute name
     */
    @Property(name = "Attribute", viewable = true, order = 1)
    public String getName() {
        return name;
    }

    /**
     * Returns attribute value.
     *
     * @return attribute value
     */
    public String getValue() {
        return value == null ? null : value.toString();
    }

    /**
     * Returns attribute value for display.
     *
     * @return attribute value or an LDAP reference
     */
    @Property(id = "value", name = "Value", viewable = true, order = 2)
    public Object getDisplayValue() {
        if (value instanceof ArrayValue) {
            return value;
        }
        // Only a single DN inside the current base becomes a navigable reference; anything else is
        // shown as its text.
        return value instanceof LdapDn reference && getDataSource().isReferenceNavigable(
                reference.getDistinguishedName())
                ? new LdapDirectoryReference(getDataSource(), reference)
                : getValue();
    }

    /**
     * Returns attribute value type.
     *
     * @return attribute value type
     */
    @Property(name = "Type", viewable = true, order = 3)
    public String getValueType() {
        if (value instanceof ArrayValue array) {
            List<?> values = array.values();
            // An empty list counts as VARCHAR[] because allMatch alone is true on an empty stream.
            return !values.isEmpty() && values.stream().allMatch(LdapDn.class::isInstance)
                    ? "LDAP_DN_VALUES"
                    : "VARCHAR[]";
        }
        return value instanceof LdapDn reference
                ? reference.getUid() == null ? "LDAP_DN" : "LDAP_NAME_AND_OPTIONAL_UID"
                : "VARCHAR";
    }

    /**
     * Returns whether attribute value is an LDAP reference.
     *
     * @return {@code true} if the attribute value is an LDAP reference
     */
    public boolean isReference() {
        return value instanceof LdapDn
                || value instanceof ArrayValue array && array.reference;
    }

    /**
     * Returns attribute reference distinguished name.
     *
     * @return attribute reference distinguished name
     */
    public String getReferenceDn() {
        List<String> dns = getReferenceDns();
        // Returns a DN only when exactly one distinct navigable DN exists; with none or several it
        // returns null.
        return dns.size() == 1 ? dns.getFirst() : null;
    }

    /**
     * Returns reference distinguished names that lie within the current LDAP directory base.
     *
     * @return reference distinguished names
     */
    public List<String> getReferenceDns() {
        return value instanceof ArrayValue array
                ? array.getReferenceDns()
                : referenceDns(getDataSource(), Collections.singletonList(value));
    }

    /**
     * Keeps navigable DNs in their original order and drops duplicates.
     */
    private static List<String> referenceDns(LdapDataSource dataSource, List<?> values) {
        return values.stream()
                .filter(LdapDn.class::isInstance)
                .map(LdapDn.class::cast)
                .map(LdapDn::getDistinguishedName)
                .filter(dataSource::isReferenceNavigable)
                .distinct()
                .toList();
    }

    @Override
    public DBPImage getObjectImage() {
        return isReference()
                ? DBIcon.TYPE_REFERENCE
                : value instanceof ArrayValue ? DBIcon.TYPE_ARRAY : DBIcon.TYPE_STRING;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public LdapDirectoryNode getParentObject() {
        return parent;
    }

    @Override
    public LdapDataSource getDataSource() {
        return parent.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * Multi-valued LDAP attribute value.
     */
    public static final class ArrayValue {
        private final LdapDataSource dataSource;
        private final List<?> values;
        private final String display;
        private final boolean reference;
        /**
         * Volatile cache keyed by the base DN object it was built against; it is rebuilt when
         * initialize installs a new base.
         */
        private volatile ReferenceCache references;

        /**
         * LDAP multi-valued attribute value constructor.
         *
         * @param dataSource LDAP data source
         * @param values attribute values
         */
        public ArrayValue(LdapDataSource dataSource, List<?> values) {
            this.dataSource = dataSource;
            // Copies the values into an immutable list so later changes to the caller's list do
            // not affect this value.
            this.values = values.stream().toList();
            this.display = LdapDnValues.formatValues(this.values);
            this.reference = this.values.stream().anyMatch(LdapDn.class::isInstance);
            this.references = new ReferenceCache(
                    dataSource.getDirectoryBaseDn(),
                    referenceDns(dataSource, this.values)
            );
        }

        /**
         * Returns LDAP data source.
         *
         * @return LDAP data source
         */
        public LdapDataSource dataSource() {
            return dataSource;
        }

        /**
         * Returns attribute values.
         *
         * @return attribute values
         */
        public List<?> values() {
            return values;
        }

        /**
         * Returns reference distinguished names that lie within the current LDAP directory base.
         *
         * @return reference distinguished names
         */
        public List<String> getReferenceDns() {
            ReferenceCache cached = references;
            LdapName baseDn = dataSource.getDirectoryBaseDn();
            // Compares by identity: every initialize creates a new LdapName, so a fresh instance
            // marks the cache as stale even when the text is equal.
            if (cached.baseDn() != baseDn) {
                cached = new ReferenceCache(baseDn, referenceDns(dataSource, values));
                references = cached;
            }
            return cached.dns();
        }

        @Override
        public String toString() {
            return display;
        }

        private record ReferenceCache(LdapName baseDn, List<String> dns) {
        }
    }
}
