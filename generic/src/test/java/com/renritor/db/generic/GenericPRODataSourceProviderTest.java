/*
 * Integration tests for GenericPRODataSourceProvider against a live PostgreSQL server at
 * localhost:5432. One connects with the right password and checks the schema and table names the
 * generic model lists. The other checks that a wrong password ends in a DBException carrying the
 * server's authentication message. Each test builds its own descriptor through container, so they
 * share no connection.
 */
package com.renritor.db.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.Test;

/** Runs against the sample PostgreSQL database that build-and-test.sh loads. */
class GenericPRODataSourceProviderTest {

    /**
     * Passed to connect and to table loading; it reports no progress.
     */
    private final DBRProgressMonitor monitor = new VoidProgressMonitor();

    private static DataSourceDescriptor container(String password) {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort("5432");
        configuration.setDatabaseName("backend");
        configuration.setUserName("backend");
        configuration.setUserPassword(password);
        // The driver is built directly from a class name and a URL template with host, port and
        // database placeholders.
        DriverDescriptor driver = new DriverDescriptor("org.postgresql.Driver", "jdbc:postgresql://{host}:{port}/{database}");
        return new DataSourceDescriptor("backend", new GenericPRODataSourceProvider(), driver, configuration);
    }

    /**
     * Sorting makes the comparisons independent of the order in which the server lists objects.
     */
    private static List<String> names(List<? extends DBPNamedObject> objects) {
        return objects.stream().map(DBPNamedObject::getName).sorted().toList();
    }

    @Test
    void browsesSchemasAndTheirTables() throws DBException {
        DataSourceDescriptor container = container("backend");
        GenericDataSource dataSource = (GenericDataSource) container.connect(monitor);
        try {
            // containsAll lets other schemas exist next to hr and sales.
            assertTrue(names(dataSource.getSchemas()).containsAll(List.of("hr", "sales")));
            GenericSchema sales = dataSource.getSchemas().stream().filter(s -> s.getName().equals("sales")).findFirst().orElseThrow();
            // Exact match: sales must hold these two tables and no others.
            assertEquals(List.of("customers", "orders"), names(sales.getTables(monitor)));
        } finally {
            container.disconnect();
        }
    }

    @Test
    void wrongPasswordEndsInTheDriversMessage() {
        DBException error = assertThrows(DBException.class, () -> container("wrong").connect(monitor));
        // The message is also passed as the failure text, so a different driver message shows up
        // in the report.
        assertTrue(error.getMessage().contains("password authentication failed"), error.getMessage());
    }
}
