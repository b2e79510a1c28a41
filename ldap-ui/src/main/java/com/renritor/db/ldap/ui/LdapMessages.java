/*
 * Holds the localized texts shown by LDAP reference navigation; on class load, NLS fills each
 * public static field from the matching key of a bundle named after this package.
 */
package com.renritor.db.ldap.ui;

import org.eclipse.osgi.util.NLS;

public class LdapMessages extends NLS {
    private static final String BUNDLE_NAME = LdapMessages.class.getPackageName() + ".LdapMessages";

    public static String reference_open;
    public static String reference_open_dn;
    public static String reference_choose_title;
    public static String reference_choose_message;
    public static String reference_resolve_job;
    public static String reference_error_title;
    public static String reference_error_message;
    public static String reference_node_missing;
    public static String reference_attributes_missing;

    static {
        // Must run in the static initializer so the fields are set before any caller reads them.
        initializeMessages(BUNDLE_NAME, LdapMessages.class);
    }

    private LdapMessages() {
    }
}
