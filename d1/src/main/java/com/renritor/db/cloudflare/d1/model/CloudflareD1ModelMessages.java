/*
 * Holds the localized task titles and error texts for D1 management; NLS fills the public static
 * fields from the bundle named after this class when the class loads.
 */
package com.renritor.db.cloudflare.d1.model;

import org.eclipse.osgi.util.NLS;

/** Cloudflare D1 management messages. */
public class CloudflareD1ModelMessages extends NLS {
    public static String task_create;
    public static String task_delete;
    public static String task_replication;

    public static String error_replication_required;
    public static String error_delete_initial;

    static {
        // Field names must match the keys in that bundle.
        initializeMessages(CloudflareD1ModelMessages.class.getName(), CloudflareD1ModelMessages.class);
    }

    private CloudflareD1ModelMessages() {
    }
}
