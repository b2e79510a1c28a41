/*
 * Performs a Kerberos login before a MariaDB JDBC connection opens and undoes its global side
 * effects afterwards. beforeConnection finds the enabled handler with id mariadb_kerberos and
 * writes a temporary credential cache and a JAAS login file. It then resolves the realm and
 * principal, sets JVM-wide system properties, obtains a ticket-granting ticket through the Kerby
 * client and stores that ticket in the cache. afterConnection clears those properties and deletes
 * both files, so the two calls must pair up on the same instance. Because system properties are
 * process-wide, the settings are seen by everything in the JVM until they are cleared.
 */
package com.renritor.db.mariadb.krb5;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;

import javax.security.auth.login.Configuration;

import org.apache.kerby.kerberos.kerb.KrbException;
import org.apache.kerby.kerberos.kerb.client.KrbClient;
import org.apache.kerby.kerberos.kerb.type.ticket.TgtTicket;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCConnectionConfigurer;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

public class MariaDBKerberosConnectionConfigurer implements JDBCConnectionConfigurer {

	private static final String JAVA_SECURITY_AUTH_LOGIN_CONFIG = "java.security.auth.login.config"; //$NON-NLS-1$
	private static final String JAVA_SECURITY_KRB5_REALM = "java.security.krb5.realm"; //$NON-NLS-1$
	private static final String JAVA_SECURITY_KRB5_KDC = "java.security.krb5.kdc"; //$NON-NLS-1$

	private static final Log log = Log.getLog(MariaDBKerberosConnectionConfigurer.class);

	/**
	 * Both files are set by initKerberos and deleted in afterConnection; they are not set when no
	 * Kerberos handler is enabled.
	 */
	private File credentialCacheFile;
	private File jaasFile;

	@Override
	public void beforeConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo,
			Properties connectProps) throws DBCException {
		try {
			initKerberos(monitor, connectionInfo);
		} catch (IOException e) {
			throw new DBCException("IO error", e);
		}
	}

	@Override
	public void afterConnection(DBRProgressMonitor monitor, DBPConnectionConfiguration connectionInfo,
			Properties connectProps, Connection connection, Throwable error) {
		// Runs whether or not the connection failed, because error is never consulted.
		System.clearProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG);
		System.clearProperty(JAVA_SECURITY_KRB5_REALM);
		System.clearProperty(JAVA_SECURITY_KRB5_KDC);

		try {
			if (credentialCacheFile != null) {
				credentialCacheFile.delete();
			}
			if (jaasFile != null) {
				jaasFile.delete();
			}
		} catch (Exception e) {
			log.error("Cannot destroy kerberos session after connection.");
		}

	}

	private void initKerberos(DBRProgressMonitor monitor, DBPConnectionConfiguration configuration)
			throws IOException, DBCException {
		List<DBWHandlerConfiguration> handlers = configuration.getHandlers();
		DBWHandlerConfiguration kerberosConfiguration = null;
		for (DBWHandlerConfiguration h : handlers) {
			// Only the first enabled handler with this id is used; without one the method returns
			// and touches no files or properties.
			if (h.getId().equals("mariadb_kerberos") && h.isEnabled()) {
				kerberosConfiguration = h;
				break;
			}
		}
		if (kerberosConfiguration == null) {
			return;
		}
		monitor.subTask("Initialize Kerberos configuration");

		String username = configuration.getUserName();

		File tempDir = DBWorkbench.getPlatform().getTempFolder(monitor, "krb5");
		this.credentialCacheFile = File.createTempFile("krb5-", ".ccache", tempDir);
		this.jaasFile = createJaasFile(tempDir, kerberosConfiguration, credentialCacheFile);
		String jaasConfigPath = jaasFile.getAbsolutePath();

		if (CommonUtils.isEmpty(username)) {
			throw new DBCException("Empty user name");
		}

		String realm = CommonUtils.toString(kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.REALM));
		String kdcServer = CommonUtils
				.toString(kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.KDC_SERVER));
		String krb5User = CommonUtils
				.toString(kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.KRB5_USER));

		boolean emptyRealm = CommonUtils.isEmpty(realm);
		boolean emptyKdc = CommonUtils.isEmpty(kdcServer);
		boolean emptyKrb5User = CommonUtils.isEmpty(krb5User);

		if (emptyRealm) {
			if (!emptyKrb5User) {
				if (krb5User.contains("@")) {
					int atPos = krb5User.lastIndexOf('@');
					realm = krb5User.substring(atPos + 1);
				} else {
					if (!krb5User.contains("@")) {
						krb5User = krb5User + "@" + realm;
					}
				}
			}

			if (!CommonUtils.isEmpty(kdcServer)) {
				System.setProperty(JAVA_SECURITY_KRB5_KDC, kdcServer);
			}
		}

		if (emptyKrb5User) {
			krb5User = username + "@" + realm;
		}

		log.debug("MARIADB: Setting kerberos properties");
		System.setProperty(JAVA_SECURITY_AUTH_LOGIN_CONFIG, jaasConfigPath);

		// Checked again because the realm may have been taken from the principal above; if it is
		// still empty, the connection fails.
		emptyRealm = CommonUtils.isEmpty(realm);
		if (!emptyRealm) {
			System.setProperty(JAVA_SECURITY_KRB5_REALM, realm);

			if (!emptyKdc) {
				System.setProperty(JAVA_SECURITY_KRB5_KDC, kdcServer);
			}
		} else {
			throw new DBCException(MariaDBKerberosResources.exception_specify_realm);
		}

		// Reaching this line means the realm is set, so this check fails exactly when the KDC
		// server is empty.
		if (emptyRealm ^ emptyKdc) {
			throw new DBCException(MariaDBKerberosResources.exception_specify_kdc_and_realm);
		}

		// Missing flags count as false, so by default the password is used and the client's
		// transport settings are left unchanged.
		Boolean forceTcp = CommonUtils.getBoolean(
				kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.KRB5_KDC_OVER_TCP), false);
		Boolean keytab = CommonUtils.getBoolean(
				kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.USE_KEYTAB), false);
		String keytabPath = CommonUtils
				.toString(kerberosConfiguration.getProperties().get(MariaDBKerberosConstants.KEYTAB_PATH));
		callKinit(kdcServer, forceTcp, realm, krb5User, configuration.getUserPassword(), keytab, keytabPath,
				credentialCacheFile);

		// Makes JAAS re-read its configuration, which now points at the login file just written.
		Configuration.getConfiguration().refresh();
	}

	private void callKinit(String kdcServer, Boolean forceTcp, String realm, String krb5User, String password,
			Boolean keytab, String keytabPath, File credentialCacheFile) throws DBCException {
		try {
			KrbClient client = new KrbClient();
			client.setKdcRealm(realm);
			client.setKdcHost(kdcServer);
			// Turning UDP off and TCP on makes the client reach the KDC over TCP only.
			if (forceTcp) {
				client.setAllowUdp(false);
				client.setAllowTcp(true);
			}

			client.init();

			TgtTicket tgt;
			// With keytab on, the password is ignored and the file at keytabPath supplies the key.
			if (keytab) {
				tgt = client.requestTgt(krb5User, new File(keytabPath));
			} else {
				tgt = client.requestTgt(krb5User, password);
			}

			// The ticket goes into the same cache file that the JAAS entry names as ticketCache.
			client.storeTicket(tgt, credentialCacheFile);
		} catch (KrbException e) {
			throw new DBCException("KerberosException", e);
		}
	}

	private File createJaasFile(File tempDir, DBWHandlerConfiguration configuration, File credentialCacheFile)
			throws IOException {
		log.debug("MARIADB: Creating JAAS file for kerberos");
		Boolean krb5Debug = CommonUtils.getBoolean(
				configuration.getProperties().get(MariaDBKerberosConstants.KRB5_DEBUG), false);

		// Created in the same temp folder as the cache, so afterConnection removes both.
		File jaasFile = File.createTempFile("jaas-", "conf", tempDir);

		FileWriter fw = new FileWriter(jaasFile);
		fw.write("Krb5ConnectorContext {\n");
		fw.write("  com.sun.security.auth.module.Krb5LoginModule required\n");
		fw.write("  doNotPrompt=true\n");
		fw.write("  useTicketCache=true\n");
		fw.write("  renewTGT=true\n");
		// Backslashes are doubled because the path sits inside a quoted JAAS string, so a path
		// like C:\tmp\a.ccache is written as C:\\tmp\\a.ccache.
		fw.write(String.format("  ticketCache=\"%s\"\n", credentialCacheFile.getAbsolutePath().replace("\\", "\\\\")));
		// Writes true or false, then the semicolon that ends the module options.
		fw.write("  debug=" + krb5Debug + ";\n");
		fw.write("};\n");
		fw.flush();
		fw.close();

		return jaasFile;
	}
}
