package com.renritor.db.oracle.net.auth.krb5;

import com.renritor.jdbc.wrapper.oracle.OracleDriverWrapper;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNativeCredentials;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.utils.RuntimeUtils;

/**
 * Oracle Kerberos (Windows) authentication model.
 *
 * Unlike the basic Oracle Kerberos5 model, this model enables the GSS-API native
 * Windows SSO mechanism (oracle.net.authentication_services=(KERBEROS5)) so that
 * the Windows credentials of the currently logged-in user are used automatically.
 * <p>
 * The model is opened explicitly from a connection handler (see
 * {@link #openConnection(Driver, String, Properties, int)}) rather than via an
 * authentication profile.
 */
public class OracleAuthModelWindowsKerberos extends AuthModelDatabaseNative<AuthModelDatabaseNativeCredentials> {

    /**
     * Must equal the connection's auth model id; initAuthentication rejects any other id,
     * including profile use.
     */
    public static final String ID = "oracle_krb5_windows";

    private static final Log log = Log.getLog(OracleAuthModelWindowsKerberos.class);

    private static final String KRB5_MECHANISM_OID = "1.2.840.113554.1.2.2";

    private static final String USE_SUBJECT_CREDS_ONLY = "javax.security.auth.useSubjectCredsOnly";

    public boolean isCredentialsPromptRequired() {
        // Windows user is authenticated by the JVM, no credentials input dialog is needed
        return false;
    }

    public boolean isUserNameApplicable() {
        // User name is implicit in SSO mode
        return false;
    }

    public boolean isUserPasswordApplicable() {
        // Windows user is authenticated by the JVM, no passwords
        return false;
    }

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelDatabaseNativeCredentials credentials,
                                     DBPConnectionConfiguration configuration, Properties connProperties) throws DBException {
        // Only a direct connection setting with this exact id is allowed; an authentication
        // profile supplies a different id and is refused here.
        if (!ID.equals(configuration.getAuthModelId())) {
            throw new DBException("Oracle Kerberos (Windows) authentication can't be used in an authentication profile");
        }
        return super.initAuthentication(monitor, dataSource, credentials, configuration, connProperties);
    }

    /**
     * Opens a connection using the current Windows user credentials through Microsoft SSPI via JGSS.
     *
     * @param driver     driver instance
     * @param url        connection URL
     * @param properties connection properties (without login/password)
     * @param loginTimeoutSeconds login timeout
     * @return opened connection
     * @throws SQLException on any JDBC/Kerberos error
     */
    public static Connection openConnection(Driver driver, String url, Properties properties, int loginTimeoutSeconds) throws SQLException {
        // Checked first, so no connection property or thread state has been changed on other
        // platforms.
        if (!RuntimeUtils.isWindows()) {
            throw new SQLException("Oracle Kerberos (Windows) authentication is available only on Windows");
        }
        // The caller's properties object is modified in place.
        properties.setProperty(OracleAuthModelKerberos.PROP_AUTHENTICATION_SERVICES, OracleAuthModelKerberos.AUTHENTICATION_SERVICES_KERBEROS5);
        properties.setProperty(OracleAuthModelKerberos.PROP_KERBEROS5_MUTUAL_AUTHENTICATION, "true");

        ClassLoader driverLoader = driver.getClass().getClassLoader();
        Thread thread = Thread.currentThread();
        ClassLoader contextLoader = thread.getContextClassLoader();
        // The driver loads its JGSS and Kerberos classes through the context class loader, so it
        // is switched to the driver's loader for the whole connect and restored in finally.
        thread.setContextClassLoader(driverLoader);

        GSSCredential credential = null;
        try {
            OracleDriverWrapper wrapper = OracleDriverWrapper.load(driverLoader);

            DataSource dataSource = wrapper.createDataSource(url, properties, loginTimeoutSeconds);
            // The credential is created after the data source so a data source failure never
            // leaves a credential behind.
            credential = createCredential();

            return wrapper.openConnection(dataSource, credential);
        } catch (LinkageError e) {
            throw new SQLException("Oracle JDBC driver does not support Kerberos credentials (GSSCredential), update the driver", e);
        } finally {
            // Restored on success and on failure alike; the credential is disposed after the
            // connection is returned, which the driver is expected to have completed
            // authenticating by then.
            thread.setContextClassLoader(contextLoader);
            if (credential != null) {
                disposeCredential(credential);
            }
        }
    }

    /**
     * Sets sun.security.jgss.native for the whole JVM and does not reset it afterwards.
     */
    private static GSSCredential createCredential() throws SQLException {
        // Force native Windows SSPI instead of the Java implementation
        System.setProperty("sun.security.jgss.native", "true");
        // If useSubjectCredsOnly was disabled, temporarily set it to true while obtaining the credential
        boolean subjectCredsOnlyDisabled = "false".equalsIgnoreCase(System.getProperty(USE_SUBJECT_CREDS_ONLY));
        // Only an explicit "false" is flipped; an unset or other value is left as is and not
        // restored.
        if (subjectCredsOnlyDisabled) {
            System.setProperty(USE_SUBJECT_CREDS_ONLY, "true");
        }
        try {
            GSSManager manager = GSSManager.getInstance();
            // A null name means the default principal of the current user; INITIATE_ONLY because
            // the client only starts contexts.
            return manager.createCredential(null, GSSCredential.DEFAULT_LIFETIME, new Oid(KRB5_MECHANISM_OID), GSSCredential.INITIATE_ONLY);
        } catch (GSSException e) {
            throw new SQLException("Cannot obtain Kerberos credentials of the current Windows user", e);
        } finally {
            if (subjectCredsOnlyDisabled) {
                System.setProperty(USE_SUBJECT_CREDS_ONLY, "false");
            }
        }
    }

    /**
     * Dispose errors are logged at debug level only, so cleanup never hides the connection result.
     */
    private static void disposeCredential(GSSCredential credential) {
        try {
            credential.dispose();
        } catch (GSSException e) {
            log.debug("Cannot dispose Kerberos credential", e);
        }
    }

}
