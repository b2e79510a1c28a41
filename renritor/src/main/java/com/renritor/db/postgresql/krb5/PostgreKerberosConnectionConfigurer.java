/*
 * Sets JVM-wide Kerberos and JAAS settings for one PostgreSQL connect and removes them afterwards.
 * beforeConnection finds the enabled "postgres_kerberos" handler and writes a temporary JAAS file
 * with a pgjdbc login entry through createJaasFile. It then points the login config property at
 * that file and, unless kinit is chosen, sets the krb5.conf, realm and KDC properties before
 * refreshing the JAAS configuration. afterConnection clears the four system properties and deletes
 * the file held in jaasFile, so both hooks must run on the same instance, before and then after.
 */
package com.renritor.db.postgresql.krb5;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import javax.security.auth.login.Configuration;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCConnectionConfigurer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class PostgreKerberosConnectionConfigurer implements JDBCConnectionConfigurer {
    /**
     * System property names read by the JDK's Kerberos and JAAS code; because they are system
     * properties, they apply to the whole JVM until afterConnection clears them.
     */
    private static final String JAVA_SECURITY_KRB5_CONF = "java.security.krb5.conf";
    private static final String JAVA_SECURITY_AUTH_LOGIN_CONFIG = "java.security.auth.login.config";
    private static final String JAVA_SECURITY_KRB5_REALM = "java.security.krb5.realm";
    private static final String JAVA_SECURITY_KRB5_KDC = "java.security.krb5.kdc";

    private static final Log log = Log.getLog(PostgreKerberosConnectionConfigurer.class);

    /**
     * Temporary JAAS file of the current connect, set by createJaasFile and deleted in
     * afterConnection.
     */
    private File jaasFile;

    public PostgreKerberosConnectionConfigurer() {

    }

    /**
     * An IOException from writing the temporary files becomes a DBCException, while a DBCException
     * about a missing realm or KDC passes through unchanged.
     */
    @Override
    public void beforeConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo, Properties connectProps) throws DBCException {
        try {
            initKerberos(connectionInfo);
        } catch (IOException e) {
            throw new DBCException("IO error", e);
        }
    }

    /**
     * Runs the same cleanup whatever the error argument holds.
     */
    @Override
    public void afterConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo, Properties connectProps, Connection connection, Throwable error) {
        System.clearProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG);
        System.clearProperty(JAVA_SECURITY_KRB5_CONF);
        System.clearProperty(JAVA_SECURITY_KRB5_REALM);
        System.clearProperty(JAVA_SECURITY_KRB5_KDC);
        if (jaasFile != null) {
            jaasFile.delete();
        }
    }

    /**
     * Does nothing when no enabled handler has the id "postgres_kerberos"; when there are several,
     * the first match is used.
     */
    private void initKerberos(DBPConnectionConfiguration configuration) throws IOException, DBCException {
        List<DBWHandlerConfiguration> handlers = configuration.getHandlers();
        DBWHandlerConfiguration kerberosConfiguration = null;

        for(DBWHandlerConfiguration h : handlers) {
            if (h.getId().equals("postgres_kerberos") && h.isEnabled()) {
                kerberosConfiguration = h;
                break;
            }
        }

        if (kerberosConfiguration != null) {
            String username = configuration.getUserName();
            // The JAAS file is written before the realm and KDC checks, so it exists even when a
            // check below throws.
            String jaasConfigPath = createJaasFile(kerberosConfiguration, username);
            log.debug("Setting kerberos properties");
            System.setProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG, jaasConfigPath);

            Boolean useKinit = CommonUtils.getBoolean(kerberosConfiguration.getProperties().get(KerberosConstants.USE_KINIT), false);

            // With kinit, only the login config is set, and krb5.conf, realm and KDC are left to
            // the JVM's own Kerberos defaults.
            if (!useKinit) {
                Boolean specifyKrb5Conf = CommonUtils.getBoolean(kerberosConfiguration.getProperties().get(KerberosConstants.SPECIFY_KRB5_CONF), false);
                Boolean forceTcpForKDC = CommonUtils.getBoolean(kerberosConfiguration.getProperties().get(KerberosConstants.KRB5_KDC_OVER_TCP), false);
                // A given krb5.conf path takes precedence over forcing TCP, and an empty path sets
                // no property at all.
                if (specifyKrb5Conf) {
                    String krb5ConfPath = CommonUtils.toString(kerberosConfiguration.getProperties().get(KerberosConstants.KRB5_CONF_PATH));
                    if (!CommonUtils.isEmpty(krb5ConfPath)) {
                        System.setProperty(JAVA_SECURITY_KRB5_CONF, krb5ConfPath);
                    }
                } else if (forceTcpForKDC) {
                    // Minimal krb5.conf that makes the KDC be contacted over TCP only
                    File krb5ConfPath = File.createTempFile("dbeaver.krb5-", ".conf");
                    FileWriter fw = new FileWriter(krb5ConfPath);
                    fw.write("[libdefaults]\n");
                    fw.write("  udp_preference_limit=1\n");
                    fw.close();
                    System.setProperty(JAVA_SECURITY_KRB5_CONF, krb5ConfPath.getAbsolutePath());
                }

                String realm = CommonUtils.toString(kerberosConfiguration.getProperties().get(KerberosConstants.REALM));
                String kdcServer = CommonUtils.toString(kerberosConfiguration.getProperties().get(KerberosConstants.KDC_SERVER));
                boolean emptyRealm = CommonUtils.isEmpty(realm);
                boolean emptyKdc = CommonUtils.isEmpty(kdcServer);
                if (emptyRealm) {
                    // Take the realm from the principal name
                    if (username != null && username.contains("@")) {
                        // With two @ signs, only the text after the last one becomes the realm; a
                        // user name without @ leaves the realm empty.
                        int atPos = username.lastIndexOf('@');
                        realm = username.substring(atPos + 1);
                    }

                    if (!CommonUtils.isEmpty(kdcServer)) {
                        System.setProperty(JAVA_SECURITY_KRB5_KDC, kdcServer);
                    }
                }
                emptyRealm = CommonUtils.isEmpty(realm);
                // Thrown when the realm is neither configured nor part of the user name.
                if (emptyRealm) {
                    throw new DBCException(KerberosResources.exception_specify_realm);
                }
                // The JVM takes realm and KDC properties only together; a given krb5.conf names
                // the KDC when the field is empty.
                if (!emptyKdc || !specifyKrb5Conf) {
                    System.setProperty(JAVA_SECURITY_KRB5_REALM, realm);
                }
                if (!emptyKdc) {
                    System.setProperty(JAVA_SECURITY_KRB5_KDC, kdcServer);
                }

                // At this point the realm is known to be non-empty, so the XOR is true exactly
                // when the KDC is empty. Without a krb5.conf file, including the forced-TCP case,
                // a KDC server is therefore required, and this exception comes after the realm
                // property has already been set.
                if (!specifyKrb5Conf && (emptyRealm ^ emptyKdc)) {
                    throw new DBCException(KerberosResources.exception_specify_kdc_and_realm);
                }
            }

            // Makes JAAS reread its configuration, so this connect uses the new login config file
            // rather than a cached one.
            Configuration.getConfiguration().refresh();
        }
    }

    /**
     * Writes a JAAS file with one pgjdbc entry, the name the PostgreSQL JDBC driver looks up by
     * default. The entry uses Krb5LoginModule with the ticket cache and the connection's user name
     * as principal, and the method returns the file's absolute path.
     */
    private String createJaasFile(DBWHandlerConfiguration configuration, String username) throws IOException {
        log.debug("Creating JAAS file for kerberos");
        Boolean useKinit = CommonUtils.getBoolean(configuration.getProperties().get(KerberosConstants.USE_KINIT), false);
        Boolean useKeytab = CommonUtils.getBoolean(configuration.getProperties().get(KerberosConstants.USE_KEYTAB), false);
        Boolean krb5Debug = CommonUtils.getBoolean(configuration.getProperties().get(KerberosConstants.KRB5_DEBUG), false);

        String keytabPath = null;
        // keytabPath stays null when the key is absent; saveSettings always writes the key.
        if (configuration.getProperties().containsKey(KerberosConstants.KEYTAB_PATH)) {
            keytabPath = CommonUtils.toString(configuration.getProperties().get(KerberosConstants.KEYTAB_PATH));
        }

        // Each call creates a new temporary file and replaces the jaasFile reference.
        jaasFile = File.createTempFile("dbeaver.jaas-", ".conf");
        FileWriter fw = new FileWriter(jaasFile);
        fw.write("pgjdbc {\n");
        fw.write("  com.sun.security.auth.module.Krb5LoginModule required\n");
        fw.write("  useTicketCache=true\n");
        fw.write("  renewTGT=true\n");
        fw.write(String.format("  principal=\"%s\"\n", username));
        // Password prompting is turned off when a keytab or kinit supplies the credentials.
        if (useKeytab || useKinit) {
            fw.write("  doNotPrompt=true\n");
        } else {
            fw.write("  doNotPrompt=false\n");
        }
        if (useKeytab) {
            fw.write("  useKeyTab=true\n");
            // Backslashes must be escaped inside JAAS quoted values
            fw.write(String.format("  keyTab=\"%s\"\n", keytabPath.replace("\\", "\\\\")));
        }
        fw.write("  client=true\n");
        fw.write("  refreshKrb5Config=true\n");
        // The semicolon after the last option ends the login module entry, as JAAS file syntax
        // requires.
        fw.write("  debug=" + krb5Debug + ";\n");
        fw.write("};\n");
        fw.flush();
        fw.close();

        return jaasFile.getAbsolutePath();
    }
}
