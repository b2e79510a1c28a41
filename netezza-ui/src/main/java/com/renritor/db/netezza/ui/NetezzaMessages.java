/*
 * Holds the Netezza UI's localized strings as public static fields. NLS fills each field from a
 * resource bundle by matching the field's name when the class is first loaded. Other classes read
 * the fields directly as labels, tooltips, dialog titles and confirm-message templates.
 */
package com.renritor.db.netezza.ui;

import org.eclipse.osgi.util.NLS;

public class NetezzaMessages extends NLS{
    /**
     * Base name of the properties bundle. A field gets a value only if the bundle has a key with
     * exactly that field's name.
     */
    private static final String BUNDLE_NAME = "com.renritor.db.netezza.ui.NetezzaMessages"; //$NON-NLS-1$

    public static String session_editor_show_active;
    public static String session_editor_show_active_tip;

    public static String session_editor_drop_session;
    public static String session_editor_drop_session_tip;

    public static String editors_session_editor_confirm;

    public static String session_editor_rollback_transaction;
    public static String session_editor_aborting_transaction;

    public static String dialog_create_user_title;
    public static String dialog_create_schema_title;

    public static String connection_page_group_advanced_settings;
    public static String connection_page_checkbox_show_all_databases_label;
    public static String connection_page_checkbox_show_all_databases_tip;
    public static String connection_page_checkbox_owners_instead_schemas_label;
    public static String connection_page_checkbox_owners_instead_schemas_tip;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, NetezzaMessages.class);
    }

    /**
     * Private constructor, because the class only holds static strings and is never instantiated.
     */
    private NetezzaMessages() { }
}
