/*
 * Tries Kerberos sign-in to an Oracle address where nothing listens, through both Kerberos auth
 * models and through the driver wrapper. An ORA-12541 error shows that sign-in setup passed and
 * the driver reached its network step. The Kerberos test also reads, through the JVM's
 * Configuration, the JAAS entry written during the attempt.
 */
package com.renritor.db.oracle.net.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.Properties;

import javax.security.auth.login.Configuration;
import javax.sql.DataSource;

import org.ietf.jgss.GSSCredential;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.Test;

import com.renritor.db.oracle.OracleDataSourceProviderExt;
import com.renritor.db.oracle.net.auth.krb5.OracleAuthModelKerberos;
import com.renritor.db.oracle.net.auth.krb5.OracleAuthModelWindowsKerberos;
import com.renritor.jdbc.wrapper.oracle.OracleDriverWrapper;

/** Kerberos sign-in to Oracle; no Oracle listens on localhost:15210, so each attempt ends in the driver's network error. */
class OracleKerberosTest {

    /**
     * Builds a container for user alice at localhost:15210 with realm BACKEND.TEST in the auth
     * property krbRealm. The model arrives as Object and is cast to the auth model type
     * setAuthModel takes.
     */
    private static DataSourceDescriptor container(String authId, Object model) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setUrl("jdbc:oracle:thin:@//localhost:15210/orcl");
        configuration.setUserName("alice");
        configuration.setAuthModel(authId, (org.jkiss.dbeaver.model.access.DBAAuthModel<?>) model);
        configuration.setAuthProperty("krbRealm", "BACKEND.TEST");
        return new DataSourceDescriptor("oracle", new OracleDataSourceProviderExt(), new DriverDescriptor("oracle.jdbc.OracleDriver", null), configuration);
    }

    @Test
    void kerberosModelSelectsKerberos5AndWritesTheLoginEntry() {
        DataSourceDescriptor container = container("oracle_krb5", new OracleAuthModelKerberos());
        DBException error = assertThrows(DBException.class, () -> container.connect(new VoidProgressMonitor()));
        assertTrue(error.getMessage().startsWith("ORA-12541"), error.getMessage());
        assertEquals("alice@BACKEND.TEST", Configuration.getConfiguration()
            .getAppConfigurationEntry("Krb5ConnectorContext")[0].getOptions().get("principal"));
    }

    @Test
    void windowsSingleSignOnRunsOnWindowsOnly() {
        DataSourceDescriptor container = container(OracleAuthModelWindowsKerberos.ID, new OracleAuthModelWindowsKerberos());
        DBException error = assertThrows(DBException.class, () -> container.connect(new VoidProgressMonitor()));
        // The test expects a host other than Windows, where connect fails with a message saying it
        // runs only on Windows. String.valueOf turns a null message into "null", so the check
        // fails as an assertion instead of throwing.
        assertTrue(String.valueOf(error.getMessage()).contains("only on Windows"), error.getMessage());
    }

    @Test
    void driverWrapperConnectsThroughTheDriversBuilder() throws Exception {
        // The wrapper is loaded with the class loader of the Oracle driver class.
        OracleDriverWrapper wrapper = OracleDriverWrapper.load(Class.forName("oracle.jdbc.OracleDriver").getClassLoader());
        // The third argument is the login timeout, which the data source then reports as 5.
        DataSource dataSource = wrapper.createDataSource("jdbc:oracle:thin:@//localhost:15210/orcl", new Properties(), 5);
        assertEquals(5, dataSource.getLoginTimeout());
        // A GSSCredential proxy whose handler returns null for every call; openConnection still
        // gets as far as the network error.
        GSSCredential credential = (GSSCredential) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {GSSCredential.class}, (proxy, method, args) -> null);
        SQLException error = assertThrows(SQLException.class, () -> wrapper.openConnection(dataSource, credential));
        assertTrue(error.getMessage().startsWith("ORA-12541"), error.getMessage());
    }
}
