package com.renritor.db.mariadb.krb5;

/**
 * Property keys under which the settings page saves the Kerberos options and from which the
 * connection configurer reads them back when connecting.
 */
public interface MariaDBKerberosConstants {
	final static Boolean USE_KERBEROS = false;
	final static String KDC_SERVER = "KDC_SERVER";
	final static String REALM = "REALM";
	final static String KRB5_DEBUG = "KRB5_DEBUG";
	final static String KRB5_USER = "KRB5_USER";
	final static String USE_KEYTAB = "USE_KEYTAB";
	final static String KEYTAB_PATH = "KEYTAB_PATH";
	final static String KRB5_KDC_OVER_TCP = "KRB5_KDC_OVER_TCP";
}
