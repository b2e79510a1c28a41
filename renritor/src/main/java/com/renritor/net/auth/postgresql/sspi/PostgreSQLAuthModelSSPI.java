/*
 * Prepares SSPI login for PostgreSQL connections. Before native authentication runs, it checks
 * whether the driver's library list already holds a Waffle library and adds a Maven reference to
 * one if it does not. It then selects SSPI as the GSS library in the connection properties and
 * delegates to the native database auth model.
 */
package com.renritor.net.auth.postgresql.sspi;

import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNativeCredentials;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;

public class PostgreSQLAuthModelSSPI extends AuthModelDatabaseNative<AuthModelDatabaseNativeCredentials> {

    private static final Log log = Log.getLog(PostgreSQLAuthModelSSPI.class);

    public static final String WAFFLE_MAVEN_REF = "maven:/com.github.waffle:waffle-jna:RELEASE[1.9.1]";

    @Override
    public Object initAuthentication(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDataSource dataSource,
        AuthModelDatabaseNativeCredentials credentials,
        DBPConnectionConfiguration configuration,
        @NotNull Properties connectProps) throws DBException {

        DBPDriver driver = dataSource.getContainer().getDriver();
        boolean hasWaffleDeps = false;
        // A library counts as Waffle when its path contains "waffle" anywhere, so one matching
        // entry is enough to skip the addition.
        for (DBPDriverLibrary dl : driver.getDriverLibraries()) {
            if (dl.getPath().contains("waffle")) {
                hasWaffleDeps = true;
            }
        }
        // The library is added only when no path matched. This goes through the concrete
        // DriverDescriptor, because that is where the add and reset methods are called.
        if (!hasWaffleDeps) {
            ((DriverDescriptor) driver).addDriverLibrary(WAFFLE_MAVEN_REF, DBPDriverLibrary.FileType.jar);
            // Reset driver instance
            ((DriverDescriptor) driver).resetDriverInstance();
        }

        // This is set after the library check and before delegating, so the properties passed to
        // the superclass carry the SSPI choice.
        connectProps.put("gsslib", "sspi");

        return super.initAuthentication(monitor, dataSource, credentials, configuration, connectProps);
    }
}
