/*
 * Holds the localized labels and error texts for the Kerberos settings page and the connection
 * checks, loaded once when the class is first used.
 */
package com.renritor.db.postgresql.krb5;

import org.eclipse.osgi.util.NLS;

public class KerberosResources extends NLS {
    static final String BUNDLE_NAME = "com.renritor.db.postgresql.krb5.KerberosResources";
    public static String model_kerberos_group_settings;
    public static String model_kerberos_realm;
    public static String model_kerberos_kdc_server;
    public static String model_kerberos_keytab_path;
    public static String model_kerberos_use_kinit;
    public static String model_kerberos_use_keytab;
    public static String model_kerberos_krb5_conf;
    public static String model_kerberos_krb5_conf_path;
    public static String exception_specify_realm;
    public static String exception_specify_kdc_and_realm;
    public static String model_kerberos_debug;
    public static String model_kerberos_force_tcp_for_kdc;

    static {
        // Eclipse NLS fills each public static String field from the bundle entry whose key equals
        // the field name.
        NLS.initializeMessages(BUNDLE_NAME, KerberosResources.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private KerberosResources() {
    }
}
