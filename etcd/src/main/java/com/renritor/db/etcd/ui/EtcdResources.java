/*
 * Holds the localized texts shown by the etcd connection page, key editor and key creation dialog
 * as public static fields, which Eclipse NLS fills from a properties bundle when the class is
 * first initialized. Widgets read these fields directly while they are being built, so the bundle
 * is loaded before any of them is created.
 */
package com.renritor.db.etcd.ui;

import org.eclipse.osgi.util.NLS;

public class EtcdResources extends NLS {

    /**
     * Names the bundle that shares this class's name; entries are matched to fields by exact key
     * name.
     */
    private static final String BUNDLE_NAME = "com.renritor.db.etcd.ui.EtcdResources";

    public static String connection_page_group_host;
    public static String connection_page_group_server;
    public static String connection_page_group_connection_settings;
    public static String connection_page_label_text_port;
    public static String connection_page_label_text_connect_timeout;
    public static String connection_page_label_text_connect_timeout_tip;
    public static String connection_page_label_connection_type;
    public static String connection_page_label_connection_type_manual;
    public static String connection_page_label_connection_type_url;
    public static String connection_page_label_text_url;
    public static String connection_page_description_url;
    public static String config_page_label_spinner_max_keys_read;
    public static String config_page_label_spinner_max_pattern_read;

    public static String config_page_group_keys;
    public static String config_page_label_combo_key_group_divider;
    public static String config_page_title_keys_settings;
    public static String config_page_description_etcd_keys_reading_settings;
    public static String config_page_label_spinner_tip_number_of_keys;
    public static String config_page_label_spinner_tip_maximum_number;
    public static String key_editor_group_properties;
    public static String key_editor_label_name;
    public static String key_editor_label_value;

    /**
     * Title, group caption and field labels of EnterEtcdKeyDialog; the key value label also
     * captions that dialog's value group.
     */
    public static String dialog_create_key_title;
    public static String dialog_create_key_group_general;
    public static String dialog_create_key_label_key_name;
    public static String dialog_create_key_label_key_value;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, EtcdResources.class);
    }

    private EtcdResources() {
    }
}
