/*
 * Connects through a real data source descriptor that carries the Kerberos handler, then asks the
 * server which account it mapped the session to. currentUser builds each connection with realm and
 * KDC preset and lets a test add or override handler properties. Once connected, it always
 * disconnects. The tests cover password and keytab sign-in, a refused password, and an empty
 * realm.
 */
package com.renritor.db.mariadb.krb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.Map;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.mysql.MySQLDataSourceProvider;
import org.jkiss.dbeaver.ext.mysql.model.MySQLDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Against the MariaDB server (port 13306, GSSAPI plugin) and the KDC of realm BACKEND.TEST that
 * build-and-test.sh sets up: alice signs in with her password, bob with his keytab.
 */
class MariaDBKerberosConnectionConfigurerTest {

    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    @BeforeAll
    static void register() {
        // Registers MariaDBDataSourceAdapter for MySQLDataSource with the Eclipse adapter manager,
        // once, before any test connects.
        AdapterManager.getDefault().registerAdapters(new MariaDBDataSourceAdapter(), MySQLDataSource.class);
    }

    /**
     * Returns what CURRENT_USER() reports for a connection made with this user, password and extra
     * handler settings. A failed connect throws before the try, so no disconnect is needed in that
     * case.
     */
    private static String currentUser(String user, String password, Map<String, Object> settings) throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setUrl("jdbc:mariadb://localhost:13306/");
        configuration.setUserName(user);
        configuration.setUserPassword(password);
        DBWHandlerConfiguration handler = new DBWHandlerConfiguration("mariadb_kerberos", new MariaDBKrb5HandlerImpl());
        handler.setProperty(MariaDBKerberosConstants.REALM, "BACKEND.TEST");
        handler.setProperty(MariaDBKerberosConstants.KDC_SERVER, "localhost");
        // The settings are applied after the defaults, so a test can override REALM, as
        // realmIsRequired does with an empty string.
        settings.forEach(handler::setProperty);
        configuration.getHandlers().add(handler);
        DataSourceDescriptor container = new DataSourceDescriptor("mariadb", new MySQLDataSourceProvider(),
            new DriverDescriptor("org.mariadb.jdbc.Driver", null), configuration);
        MySQLDataSource dataSource = (MySQLDataSource) container.connect(MONITOR);
        try (JDBCSession session = dataSource.openSession(MONITOR, "test");
             ResultSet rows = session.createStatement().executeQuery("SELECT CURRENT_USER()")) {
            // The query yields one row, and next() moves onto it.
            rows.next();
            return rows.getString(1);
        } finally {
            container.disconnect();
        }
    }

    @Test
    void signsInWithPasswordOrKeytab() throws Exception {
        // The server reports the account together with its host part, here the wildcard.
        assertEquals("alice@%", currentUser("alice", "alice-pw", Map.of()));
        // Bob has no password; the keytab file named in the settings provides his credentials.
        assertEquals("bob@%", currentUser("bob", null, Map.of(MariaDBKerberosConstants.USE_KEYTAB, true,
            MariaDBKerberosConstants.KEYTAB_PATH, "/var/lib/backend-krb5/bob.keytab")));
        // Signing in leaves the JVM-wide JAAS login configuration property unset.
        assertEquals(null, System.getProperty("java.security.auth.login.config"));
    }

    @Test
    void wrongPasswordIsRefusedAndLeavesNoFile() throws Exception {
        DBException error = assertThrows(DBException.class, () -> currentUser("alice", "wrong", Map.of()));
        // The KDC's pre-authentication failure reaches the caller as the message of the
        // DBException's cause.
        assertTrue(error.getCause().getMessage().contains("PREAUTH_FAILED"), error.getCause().getMessage());
        // The krb5 temp folder must be empty afterwards, so a failed sign-in leaves no file there;
        // the list is joined into the failure message.
        String[] left = DBWorkbench.getPlatform().getTempFolder(MONITOR, "krb5").list();
        assertEquals(0, left.length, String.join(", ", left));
    }

    @Test
    void realmIsRequired() {
        DBException error = assertThrows(DBException.class, () -> currentUser("alice", "alice-pw", Map.of(MariaDBKerberosConstants.REALM, "")));
        // An empty realm is refused with exactly the resource message.
        assertEquals(MariaDBKerberosResources.exception_specify_realm, error.getMessage());
    }
}
