/*
 * Checks the EDB extension against a live PostgreSQL database "edb" with fixed local credentials.
 * Each test connects through EDBDataSourceProvider with the PostgreSQL JDBC driver and disconnects
 * afterwards. The tests check that databases come back as EDB types and that system schemas are
 * flagged. They also check that packages are read with their header and body and can be looked up
 * by name, and that the package manager builds comment and drop SQL.
 */
package com.renritor.db.edb;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.renritor.db.edb.edit.EDBPackageManager;
import com.renritor.db.edb.model.EDBDataSource;
import com.renritor.db.edb.model.EDBDatabase;
import com.renritor.db.edb.model.EDBPackage;
import com.renritor.db.edb.model.EDBSchema;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Against database "edb" of the PostgreSQL set up by build-and-test.sh (example/sql/edb.sql). */
class EDBTest {

    private static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();

    private DataSourceDescriptor container;
    private EDBDataSource dataSource;

    @BeforeEach
    void connect() throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort("5432");
        configuration.setDatabaseName("edb");
        configuration.setUserName("backend");
        configuration.setUserPassword("backend");
        // Only the JDBC driver class is named. The host, port, database and user come from the
        // configuration above.
        container = new DataSourceDescriptor("edb", new EDBDataSourceProvider(),
            new DriverDescriptor("org.postgresql.Driver", null), configuration);
        dataSource = (EDBDataSource) container.connect(MONITOR);
    }

    @AfterEach
    void disconnect() {
        container.disconnect();
    }

    private EDBSchema schema(String name) throws Exception {
        // Finds database "edb", then the schema with this exact name. orElseThrow fails the test
        // if either one is missing.
        return (EDBSchema) dataSource.getDatabases().stream().filter(database -> database.getName().equals("edb")).findFirst()
            .orElseThrow().getSchemas(MONITOR).stream().filter(schema -> schema.getName().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void connectMakesEdbDatabasesAndSchemas() throws Exception {
        assertTrue(dataSource.getDatabases().stream().allMatch(EDBDatabase.class::isInstance));
        // Both "sys" and "pg_catalog" must count as system schemas, while a user schema such as
        // "payroll" must not.
        assertTrue(schema("sys").isSystem());
        assertTrue(schema("pg_catalog").isSystem());
        assertFalse(schema("payroll").isSystem());
    }

    @Test
    void packagesComeWithHeaderAndBody() throws Exception {
        Collection<EDBPackage> packages = schema("payroll").getPackages(MONITOR);
        // The names are sorted first, so the order in which packages are loaded does not matter.
        assertEquals(List.of("emp_admin", "pay_rates"), packages.stream().map(EDBPackage::getName).sorted().toList());
        EDBPackage empAdmin = schema("payroll").getPackage(MONITOR, "emp_admin");
        assertEquals("Salary lookups and raises", empAdmin.getDescription());
        assertTrue(empAdmin.getObjectDefinitionText(MONITOR, Map.of()).startsWith("PACKAGE emp_admin"));
        // The header and the body come from two separate calls: the definition text starts with
        // "PACKAGE" and the extended text with "PACKAGE BODY".
        assertTrue(empAdmin.getExtendedDefinitionText(MONITOR).startsWith("PACKAGE BODY emp_admin"));
        // A schema without packages gives an empty collection, not null.
        assertTrue(schema("public").getPackages(MONITOR).isEmpty());
    }

    @Test
    void packageIsLookedUpByName() throws Exception {
        EDBSchema payroll = schema("payroll");
        assertEquals("pay_rates", payroll.getPackage(MONITOR, "pay_rates").getName());
        // An unknown name gives null rather than an exception.
        assertNull(payroll.getPackage(MONITOR, "no_such_package"));
    }

    @Test
    void managerMakesCommentAndDrop() throws Exception {
        EDBPackageManager manager = new EDBPackageManager();
        EDBPackage empAdmin = schema("payroll").getPackage(MONITOR, "emp_admin");
        // Only the scripts are compared and none are executed, so the database stays unchanged.
        // The quote is doubled ("Ann's" becomes 'Ann''s'), and the name is qualified with its
        // schema.
        assertEquals(List.of("COMMENT ON PACKAGE payroll.emp_admin IS 'Ann''s raises'"),
            manager.modifyObject(MONITOR, empAdmin, Map.of("description", "Ann's raises")).stream().map(DBEPersistAction::getScript).toList());
        assertEquals(List.of("DROP PACKAGE payroll.emp_admin"),
            manager.deleteObject(MONITOR, empAdmin, Map.of()).stream().map(DBEPersistAction::getScript).toList());
    }
}
