/*
 * Lets menu and handler enablement expressions test whether a selected object is an LDAP attribute
 * with at least one reference DN, through the "reference" property.
 */
package com.renritor.db.ldap.ui;

import com.renritor.db.ldap.model.LdapDirectoryAttribute;

import org.eclipse.core.expressions.PropertyTester;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBUtils;

public class LdapReferencePropertyTester extends PropertyTester {
    @Override
    public boolean test(
        @NotNull Object receiver,
        @NotNull String property,
        @NotNull Object[] args,
        @Nullable Object expectedValue
    ) {
        // Any other property name tests false.
        if (!"reference".equals(property)) {
            return false;
        }
        final boolean reference = DBUtils.getFromObject(receiver) instanceof LdapDirectoryAttribute attribute && !attribute.getReferenceDns().isEmpty();
        // With no expected value the plain result is returned; otherwise it must equal a Boolean,
        // so an expected String "true" never matches.
        return expectedValue == null ? reference : Boolean.valueOf(reference).equals(expectedValue);
    }
}
