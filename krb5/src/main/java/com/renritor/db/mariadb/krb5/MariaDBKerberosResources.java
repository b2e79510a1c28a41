/*
 * Localized strings for the Kerberos settings page and its connection errors. NLS loads them from
 * the bundle named by BUNDLE_NAME into the public static fields of matching names when the class
 * is first loaded.
 */
package com.renritor.db.mariadb.krb5;

import org.eclipse.osgi.util.NLS;

public class MariaDBKerberosResources extends NLS {
	static final String BUNDLE_NAME = "com.renritor.db.mariadb.krb5.MariaDBKerberosResources"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly, because NLS binds values by field name.
	 */
	public static String model_kerberos_group_settings;
	public static String model_kerberos_realm;
	public static String model_kerberos_realm_help;
	public static String model_kerberos_kdc_server;
	public static String exception_specify_realm;
	public static String exception_specify_kdc_and_realm;
	public static String model_kerberos_debug;
	public static String model_kerberos_debug_help;
	public static String model_kerberos_user;
	public static String model_kerberos_user_help;
	public static String model_kerberos_keytab_path;
	public static String model_kerberos_use_keytab;
	public static String model_kerberos_use_keytab_help;
	public static String model_kerberos_force_tcp_for_kdc;
	public static String model_kerberos_force_tcp_for_kdc_help;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MariaDBKerberosResources.class);
	}

	/**
	 * Never instantiated; all access goes through the static fields.
	 */
	private MariaDBKerberosResources() {
	}
}
