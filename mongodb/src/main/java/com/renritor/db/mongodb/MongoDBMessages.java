/*
 * Holds the localized strings for the MongoDB connection pages and dialogs. The static initializer
 * hands the class to Eclipse NLS, which fills each public static String field with the bundle
 * entry whose key equals the field name. The fields are therefore usable only after the class has
 * loaded, and renaming a field means renaming its key in the bundle too. The fields cover the
 * address group, authentication labels, SSL options, miscellaneous and advanced settings, and OIDC
 * labels, tooltips and placeholders.
 */
package com.renritor.db.mongodb;

import org.eclipse.osgi.util.NLS;

public class MongoDBMessages extends NLS {

    /**
     * Base name of the properties bundle that NLS loads; locale-specific variants are looked up
     * under this same name.
     */
    private static final String BUNDLE_NAME = "com.renritor.db.mongodb.MongoDBResources"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, MongoDBMessages.class);
    }

    /**
     * Private so that the class is only a holder of static message fields and is never
     * instantiated.
     */
    private MongoDBMessages() {
    }

    public static String connection_page_group_address;

    public static String connection_page_label_combo_mechanism;

    public static String connection_page_label_host;

    public static String connection_page_label_port;

    public static String connection_page_label_database;

    public static String connection_page_label_text_replica_set;

    public static String connection_page_label_text_source;

    public static String connection_page_label_text_user;

    public static String connection_page_tool_tip_text_user_source_database;

    public static String connection_page_ssl_legend_settings;

    public static String connection_page_ssl_settings_checkbox_skip_hostname_validation;

    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate;

    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate_title;
    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate_text;

    public static String connection_page_group_misc;

    public static String connection_page_casual_consistency_enable_label;

    public static String connection_page_advanced_settings_title;

    public static String connection_page_legacy_server_version_label;

    /**
     * The OIDC strings come in three sets below: labels, tooltips and placeholders. Their suffixes
     * mostly match, but not one for one.
     */
    public static String connection_page_oidc_provider;
    public static String connection_page_oidc_issuer;
    public static String connection_page_oidc_client_id;
    public static String connection_page_oidc_client_secret;
    public static String connection_page_oidc_service;
    public static String connection_page_oidc_scopes;
    public static String connection_page_oidc_callback_port;
    public static String connection_page_oidc_audience;

    public static String connection_page_oidc_tip_user;

    public static String connection_page_oidc_tip_provider;
    public static String connection_page_oidc_tip_issuer;
    public static String connection_page_oidc_tip_client_id;
    public static String connection_page_oidc_tip_client_secret;
    public static String connection_page_oidc_tip_audience;
    public static String connection_page_oidc_tip_scopes;
    public static String connection_page_oidc_tip_service;
    public static String connection_page_oidc_tip_callback_port;

    public static String connection_page_oidc_placeholder_source;
    public static String connection_page_oidc_placeholder_issuer;
    public static String connection_page_oidc_placeholder_client_id;
    public static String connection_page_oidc_placeholder_client_secret;
    public static String connection_page_oidc_placeholder_audience;
    public static String connection_page_oidc_placeholder_scopes;
    public static String connection_page_oidc_placeholder_callback_port;
}
