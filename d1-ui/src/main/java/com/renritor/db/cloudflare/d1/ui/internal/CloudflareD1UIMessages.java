/*
 * Holds the localized text for the D1 dialogs and handlers as public static String fields. When
 * the class first loads, the Eclipse NLS static initializer fills these fields from the properties
 * bundle named after the class's own qualified name. Each field name must match a key in that
 * bundle. The prefixes group the fields: delete_ for the delete confirmation, create_ for the
 * create dialog, and restore_ for the time-travel restore flow.
 */
package com.renritor.db.cloudflare.d1.ui.internal;

import org.eclipse.osgi.util.NLS;

public class CloudflareD1UIMessages extends NLS {
    static {
        // This base name resolves to a properties file beside this class, so renaming or moving
        // the class means moving that file as well.
        initializeMessages("com.renritor.db.cloudflare.d1.ui.internal.CloudflareD1UIMessages",
                CloudflareD1UIMessages.class);
    }

    public static String delete_title;
    /**
     * This is a pattern that NLS.bind fills with the catalog name and the database id, in that
     * order.
     */
    public static String delete_confirm;
    public static String delete_uuid_required;
    public static String create_title;
    public static String create_name;
    public static String create_jurisdiction;
    public static String create_jurisdiction_help;
    public static String create_location;
    public static String create_location_help;
    public static String create_none;
    public static String create_automatic;
    public static String create_action;
    public static String create_append_scope;
    /**
     * These labels are set, in this order, as combo items in the create dialog, and each position
     * must match that dialog's code arrays.
     */
    public static String create_eu;
    public static String create_fedramp;
    public static String create_wnam;
    public static String create_enam;
    public static String create_weur;
    public static String create_eeur;
    public static String create_apac;
    public static String create_oc;
    public static String restore_title;
    public static String restore_heading;
    public static String restore_subtitle;
    public static String restore_database;
    public static String restore_current_bookmark;
    public static String restore_current_help;
    public static String restore_current_loading;
    public static String restore_current_retry;
    public static String restore_copy;
    public static String restore_recovery_point;
    public static String restore_by;
    public static String restore_by_datetime;
    public static String restore_by_bookmark;
    public static String restore_date;
    public static String restore_time;
    public static String restore_timezone;
    public static String restore_find;
    public static String restore_bookmark;
    public static String restore_bookmark_help;
    public static String restore_timestamp_unknown;
    public static String restore_found;
    public static String restore_warning;
    public static String restore_action;
    public static String restore_confirm_title;
    public static String restore_confirm;
    public static String restore_result_title;
    public static String restore_result;
    public static String restore_error_time;
    public static String restore_lookup_task;
    public static String restore_task;
    public static String restore_cancelled;
    public static String restore_readonly;

    /**
     * The private constructor stops instantiation, because the class is only a holder of static
     * fields.
     */
    private CloudflareD1UIMessages() {
    }
}
