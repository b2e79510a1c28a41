/*
 * Tests the Neptune data source provider against an H2 TCP server reached under a made-up host
 * name. With an SSH tunnel handler the connection must succeed and the name resolve to loopback
 * while connected, then stop resolving after disconnect. Activating a tunnel must leave the given
 * host properties alone. AWS keys must move into JVM system properties and the region into the
 * driver properties, and be removed again when absent.
 */
package com.renritor.db.neptune;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import com.renritor.db.neptune.model.AWSNeptuneDataSource;
import com.renritor.db.neptune.model.AWSNeptuneMetaModel;
import com.renritor.db.neptune.model.AuthModelAWSNeptune;
import com.renritor.net.auth.aws.AuthModelAWSCredentials;

import org.h2.tools.Server;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.net.DBWHandlerConfiguration;
import org.jkiss.dbeaver.model.net.ssh.SSHTunnelImpl;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.Test;

/** Neptune over the generic path; an H2 database stands in for Neptune and its driver. */
class AWSNeptuneDataSourceProviderTest {

    /**
     * The tests expect this name to resolve only while the provider maps it, and to fail
     * otherwise.
     */
    private static final String HOST = "neptune.example.internal";
    private static final VoidProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * The driver is H2's but the meta model is the Neptune one, so data source, dialect and
     * schemas come from the Neptune classes while the SQL runs on H2.
     */
    private static DataSourceDescriptor container(DBPConnectionConfiguration configuration) {
        DriverDescriptor driver = new DriverDescriptor("org.h2.Driver", null);
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new AWSNeptuneMetaModel());
        return new DataSourceDescriptor("neptune", new AWSNeptuneDataSourceProvider(), driver, configuration);
    }

    @Test
    void browsesThroughTheTunnelWhileItIsOpen() throws Exception {
        // Port 0 lets the OS pick a free port, read back with getPort; -ifNotExists lets the
        // remote URL create the in-memory database on first connect.
        Server server = Server.createTcpServer("-tcpPort", "0", "-ifNotExists").start();
        try (Connection setup = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/mem:air");
             var statement = setup.createStatement()) {
            statement.execute("CREATE SCHEMA AIR; CREATE TABLE AIR.ROUTE(SRC VARCHAR, DST VARCHAR)");
            DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
            configuration.setHostName(HOST);
            // The URL names HOST, not localhost, so the connect below only succeeds if HOST
            // resolves to this machine, as the assertion after it checks.
            configuration.setUrl("jdbc:h2:tcp://" + HOST + ":" + server.getPort() + "/mem:air");
            configuration.getHandlers().add(new DBWHandlerConfiguration("ssh_tunnel", new SSHTunnelImpl()));
            DataSourceDescriptor container = container(configuration);
            AWSNeptuneDataSource dataSource = (AWSNeptuneDataSource) container.connect(MONITOR);
            assertEquals("Neptune", dataSource.getSQLDialect().getDialectName());
            assertTrue(InetAddress.getByName(HOST).isLoopbackAddress());
            GenericSchema air = dataSource.getSchemas().stream().filter(schema -> schema.getName().equals("AIR")).findFirst().orElseThrow();
            // The table is dropped before the tables are asked for; still getting ROUTE shows the
            // list was read earlier, when the data source opened.
            statement.execute("DROP TABLE AIR.ROUTE");
            assertEquals("ROUTE", air.getTables(MONITOR).getFirst().getName(), "tables are read when the data source opens");
            container.disconnect();
            // After disconnect the mapping must be gone; since the resolver provider sets the
            // address cache times to zero, this lookup reaches it again and fails.
            assertThrows(UnknownHostException.class, () -> InetAddress.getByName(HOST));
            configuration.getHandlers().clear();
            // Without the handler the same URL fails to connect, so the earlier success depended
            // on the tunnel.
            assertThrows(DBException.class, () -> container(configuration).connect(MONITOR), "no tunnel: the name does not resolve");
        } finally {
            server.stop();
        }
    }

    @Test
    void tunnelKeepsTheHostsGivenAndLeavesLocalNames() throws UnknownHostException {
        DBPConnectionConfiguration connection = new DBPConnectionConfiguration();
        connection.setHostName("localhost");
        DBWHandlerConfiguration tunnel = new DBWHandlerConfiguration("ssh_tunnel", true);
        tunnel.setProperty("remoteHost", "bastion.example.internal");
        // activateHandler must leave localHost unset, keep the given remoteHost, and add no
        // mapping for it; the connection host here is localhost.
        new AWSNeptuneDataSourceProvider().activateHandler(new SSHTunnelImpl(), connection, tunnel);
        assertNull(tunnel.getProperty("localHost"));
        assertEquals("bastion.example.internal", tunnel.getProperty("remoteHost"));
        assertThrows(UnknownHostException.class, () -> InetAddress.getByName("bastion.example.internal"));
    }

    @Test
    void signsInWithAwsKeysAndClearsThemWithout() throws DBException {
        AuthModelAWSNeptune model = new AuthModelAWSNeptune();
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setAuthProperty("awsAccessKey", "AKIDEXAMPLE");
        configuration.setAuthProperty("awsSecretKey", "secret");
        configuration.setAuthProperty("awsSessionToken", "token");
        configuration.setAuthProperty("awsRegion", "eu-west-1");
        Properties properties = new Properties();
        // initAuthentication is expected to put the region into the driver properties as
        // serviceRegion and the three keys into JVM system properties.
        model.initAuthentication(MONITOR, null, model.loadCredentials(null, configuration), configuration, properties);
        assertEquals("eu-west-1", properties.get("serviceRegion"));
        assertEquals("AKIDEXAMPLE", System.getProperty("aws.accessKeyId"));
        assertEquals("secret", System.getProperty("aws.secretKey"));
        assertEquals("token", System.getProperty("aws.sessionToken"));

        // Run again without a token, the aws.sessionToken left by the first call must be cleared.
        configuration.setAuthProperty("awsSessionToken", null);
        model.initAuthentication(MONITOR, null, model.loadCredentials(null, configuration), configuration, properties);
        assertNull(System.getProperty("aws.sessionToken"));

        // Credentials with a region but no access key must clear the key properties too; system
        // properties stay set until some call removes them.
        AuthModelAWSCredentials noKey = model.createCredentials();
        noKey.setRegion("eu-west-1");
        model.initAuthentication(MONITOR, null, noKey, configuration, properties);
        assertNull(System.getProperty("aws.accessKeyId"));
        assertNull(System.getProperty("aws.secretKey"));
    }
}
