/*
 * Holds localized strings for the LDAP model. NLS loads them from the named resource bundle into
 * the public static fields when the class initializes.
 */
package com.renritor.db.ldap.model;

import org.eclipse.osgi.util.NLS;

/**
 * LDAP model message resources.
 */
public class LdapMessages extends NLS {
    private static final String BUNDLE_NAME = "com.renritor.db.ldap.model.LdapMessages"; //$NON-NLS-1$

    public static String reference_invalid_dn;

    public static String reference_outside_base;

    public static String reference_not_found;

    public static String reference_read_failed;

    public static String reference_timed_out;

    public static String object_class;

    public static String object_classes;

    static {
        // Each field is filled from the bundle key of the same name.
        NLS.initializeMessages(BUNDLE_NAME, LdapMessages.class);
    }

    private LdapMessages() {
    }
}
