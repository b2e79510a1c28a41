/*
 * Starts an in-memory LDAP server loaded with the example schema and entries, then connects
 * through the provider with the LDAP connection type. Each connect ends in an Oracle error, after
 * which the test reads back what the provider wrote into the connection configuration: the URL,
 * LDAP authentication properties, wallet location or token authentication. The server starts once
 * before all tests and stops after them. Every test reaches it on the port read from
 * getListenPort.
 */
package com.renritor.db.oracle.net.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleConstants;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.renritor.db.oracle.OracleDataSourceProviderExt;
import com.renritor.db.oracle.net.auth.ldap.OracleLdapConstants;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * Oracle connections named in LDAP, against UnboundID's in-memory server holding the example's
 * entries (example/ldap): the provider's data source prepares the connection from the entry, then
 * the Oracle driver, finding no database at the named address, ends in its network error.
 */
class OracleLdapConnectionTest {

    /**
     * Shared by all tests of the class; set in start and shut down in stop.
     */
    private static InMemoryDirectoryServer server;

    @BeforeAll
    static void start() throws Exception {
        // Entries live under dc=example,dc=com. The Oracle schema file lets the import accept the
        // object classes the example entries use. The reader bind DN and password are the ones
        // connect passes as principal and credentials.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(Schema.getSchema(new File("../example/ldap/oracle-schema.ldif")));
        config.addAdditionalBindCredentials("cn=reader,dc=example,dc=com", "reader-pw");
        server = new InMemoryDirectoryServer(config);
        // The first argument clears any existing entries before the import.
        server.importFromLDIF(true, new File("../example/ldap/oracle.ldif"));
        server.startListening();
    }

    @AfterAll
    static void stop() {
        // The argument also closes client connections that are still open.
        server.shutDown(true);
    }

    /**
     * Builds an LDAP-type configuration for alias, with host and port pointing at the LDAP server
     * rather than the database, and connects. It expects ORA-12541 naming the host and port that
     * the alias resolved to (noListener). The configuration is returned so callers can check what
     * the connect wrote into it.
     */
    private static DBPConnectionConfiguration connect(String alias, String walletDir, String noListener) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setProviderProperty(OracleConstants.PROP_CONNECTION_TYPE, OracleLdapConstants.CONNECTION_TYPE);
        configuration.setProviderProperty(OracleLdapConstants.PROP_LDAP_CONTEXT, "cn=OracleContext,dc=example,dc=com");
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.getListenPort()));
        configuration.setDatabaseName(alias);
        configuration.setUserName("scott");
        configuration.setUserPassword("tiger");
        configuration.setAuthProperty(OracleLdapConstants.AUTH_PROP_PRINCIPAL, "cn=reader,dc=example,dc=com");
        configuration.setAuthProperty(OracleLdapConstants.AUTH_PROP_CREDENTIALS, "reader-pw");
        // The wallet directory is optional; with null the property stays unset.
        if (walletDir != null) {
            configuration.setAuthProperty("oracle.wallet.dir", walletDir);
        }
        DataSourceDescriptor container = new DataSourceDescriptor("oracle", new OracleDataSourceProviderExt(),
            new DriverDescriptor("oracle.jdbc.OracleDriver", null), configuration);
        DBException error = assertThrows(DBException.class, () -> container.connect(new VoidProgressMonitor()));
        assertTrue(error.getMessage().startsWith("ORA-12541: Cannot connect. No listener at host " + noListener), error.getMessage());
        return configuration;
    }

    @Test
    void aliasResolvesThroughLdapWithTheWallet() {
        // Alias orcl resolves to an LDAP URL built from the server's port, the alias and the
        // Oracle context. The bind uses "simple" authentication with the reader as principal. The
        // wallet directory is wrapped into a location descriptor: "/wallets/orcl" becomes
        // "(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=/wallets/orcl)))".
        DBPConnectionConfiguration configuration = connect("orcl", "/wallets/orcl", "LOCALHOST port 15210");
        assertEquals("jdbc:oracle:thin:@ldap://localhost:" + server.getListenPort() + "/orcl,cn=OracleContext,dc=example,dc=com",
            configuration.getUrl());
        assertEquals("simple", configuration.getProperty(OracleLdapConstants.CONNECTION_PROP_AUTHENTICATION));
        assertEquals("cn=reader,dc=example,dc=com", configuration.getProperty(OracleLdapConstants.AUTH_PROP_PRINCIPAL));
        assertEquals("(SOURCE=(METHOD=FILE)(METHOD_DATA=(DIRECTORY=/wallets/orcl)))", configuration.getProperty("oracle.net.wallet_location"));
    }

    @Test
    void tokenAuthDescriptorGoesToTheEntraResolver() {
        // Alias entra resolves to a full TCPS descriptor for port 15211 and sets token
        // authentication to AZURE_INTERACTIVE. No LDAP principal is copied into the properties in
        // this case.
        DBPConnectionConfiguration configuration = connect("entra", null, "localhost port 15211");
        assertEquals("jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=TCPS)(HOST=localhost)(PORT=15211))(CONNECT_DATA=(SERVICE_NAME=entra)))",
            configuration.getUrl());
        assertEquals("AZURE_INTERACTIVE", configuration.getProperty("oracle.jdbc.tokenAuthentication"));
        assertEquals(null, configuration.getProperty(OracleLdapConstants.AUTH_PROP_PRINCIPAL));
    }

    @Test
    void unknownAliasEndsInTheLookupError() {
        // This is set up like connect but without bind credentials and for a name with no entry.
        // The attempt ends in ORA-17865, an invalid connection string, instead of the listener
        // error.
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setProviderProperty(OracleConstants.PROP_CONNECTION_TYPE, OracleLdapConstants.CONNECTION_TYPE);
        configuration.setProviderProperty(OracleLdapConstants.PROP_LDAP_CONTEXT, "cn=OracleContext,dc=example,dc=com");
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.getListenPort()));
        configuration.setDatabaseName("nosuch");
        DataSourceDescriptor container = new DataSourceDescriptor("oracle", new OracleDataSourceProviderExt(),
            new DriverDescriptor("oracle.jdbc.OracleDriver", null), configuration);
        DBException error = assertThrows(DBException.class, () -> container.connect(new VoidProgressMonitor()));
        assertTrue(error.getMessage().startsWith("ORA-17865: Invalid connection string format"), error.getMessage());
    }
}
