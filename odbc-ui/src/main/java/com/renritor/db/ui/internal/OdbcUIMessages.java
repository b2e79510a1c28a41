/*
 * Defines the localized UI strings for the ODBC connection page. The static initializer binds each
 * public static String field to the entry of the same name in the bundle named by BUNDLE_NAME. The
 * page code then reads these fields directly as labels, tooltips, job names and validation
 * messages.
 */
package com.renritor.db.ui.internal;

import org.eclipse.osgi.util.NLS;

public class OdbcUIMessages extends NLS {
    /**
     * Base name of the properties bundle that initializeMessages loads; it must match the bundle's
     * package path and file name, or no field gets its text.
     */
    private static final String BUNDLE_NAME = "com.renritor.db.ui.internal.OdbcUIMessages"; //$NON-NLS-1$

    /**
     * Never instantiated: the class is only a holder for static fields filled in by NLS.
     */
    private OdbcUIMessages() {
    }

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, OdbcUIMessages.class);
    }

    /**
     * Each field name is also the lookup key in the bundle, so renaming a field without renaming
     * its key leaves that string without a translation.
     */
    public static String page_connection_title;
    public static String page_connection_mode;
    public static String page_connection_datasource;
    public static String page_connection_datasource_datasource;
    public static String page_connection_datasource_hint;
    public static String page_connection_datasource_refresh;
    public static String page_connection_datasource_refresh_error_message;
    public static String page_connection_manual;
    public static String page_connection_manual_driver;
    public static String page_connection_manual_driver_refresh;
    public static String page_connection_manual_driver_refresh_error_message;
    public static String page_connection_dataSource_tooltip;
    public static String page_connection_validation_odbc_not_specified;
    public static String page_connection_validation_odbc_not_valid;
    public static String page_connection_usage_tip;
    public static String page_connection_validation_driver_not_valid;
    public static String page_connection_properties;
    public static String page_connection_properties_tip;
    public static String page_connection_property_name;
    public static String page_connection_property_value;
    public static String page_connection_property_add;
    public static String page_connection_property_remove;
    public static String page_connection_property_invalid_name;
    public static String page_connection_property_duplicate;
    public static String page_connection_property_reserved;
}
