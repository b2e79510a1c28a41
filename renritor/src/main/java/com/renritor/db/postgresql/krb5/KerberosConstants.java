/*
 * Property keys under which the Kerberos settings page stores its values and the connection
 * configurer reads them back.
 */
package com.renritor.db.postgresql.krb5;

public interface KerberosConstants {
    /**
     * Shared false default for each boolean setting that is missing from a configuration.
     */
    Boolean USE_KERBEROS = false;
    String KDC_SERVER = "KDC_SERVER";
    String KEYTAB_PATH = "KEYTAB_PATH";
    String REALM  = "REALM";
    String USE_KEYTAB = "USE_KEYTAB";
    String USE_KINIT = "USE_KINIT";
    String SPECIFY_KRB5_CONF = "SPECIFY_KRB5_CONF";
    String KRB5_CONF_PATH = "KRB5_CONF_PATH";
    String KRB5_DEBUG = "KRB5_DEBUG";
    String KRB5_KDC_OVER_TCP = "KRB5_KDC_OVER_TCP";
}
