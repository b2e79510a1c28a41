/*
 * Holds the localized error shown when a Time Travel restore gets both or neither of a timestamp
 * and a bookmark; NLS loads it from the bundle named after this class.
 */
package com.renritor.db.cloudflare.d1.model;

import org.eclipse.osgi.util.NLS;

/** Cloudflare D1 Time Travel messages. */
public class CloudflareD1TimeTravelMessages extends NLS {
    public static String error_restore_point;

    static {
        initializeMessages(CloudflareD1TimeTravelMessages.class.getName(), CloudflareD1TimeTravelMessages.class);
    }

    private CloudflareD1TimeTravelMessages() {}
}
