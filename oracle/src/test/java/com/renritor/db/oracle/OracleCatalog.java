/*
 * open builds a descriptor with OracleDataSourceProviderExt and the H2 driver on a fresh in-memory
 * database and connects it. The scripts overloads turn persist actions into their SQL text for
 * assertions.
 */
package com.renritor.db.oracle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

/** Opens the data source, as OracleDataSourceProviderExt makes it, on H2 holding example/sql/oracle.sql, the Oracle catalog views with a small sample. */
public final class OracleCatalog {

    /**
     * This one progress monitor is shared by the catalog tests.
     */
    public static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    /**
     * The counter gives each open call its own database name (oracle1, then oracle2, and so on),
     * so tests in one JVM do not share data.
     */
    private static final AtomicInteger DATABASES = new AtomicInteger();

    private OracleCatalog() {
    }

    public static OracleDataSource open() throws Exception {
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        // MODE=Oracle and the INIT script apply when the database is first opened. The script path
        // is relative to the working directory, so tests must run where ../example/sql/oracle.sql
        // resolves.
        configuration.setUrl("jdbc:h2:mem:oracle" + DATABASES.incrementAndGet() + ";MODE=Oracle;INIT=RUNSCRIPT FROM '../example/sql/oracle.sql'");
        // The cast throws a ClassCastException if the provider makes a data source of another
        // type.
        return (OracleDataSource) new DataSourceDescriptor("oracle", new OracleDataSourceProviderExt(),
            new DriverDescriptor("org.h2.Driver", null), configuration).connect(MONITOR);
    }

    /**
     * Scripts are returned in the same order as the actions.
     */
    public static List<String> scripts(DBEPersistAction... actions) {
        return Arrays.stream(actions).map(DBEPersistAction::getScript).toList();
    }

    public static List<String> scripts(List<DBEPersistAction> actions) {
        return actions.stream().map(DBEPersistAction::getScript).toList();
    }
}
