/*
 * Opens a connection through the NetSuite provider and checks that the data source and its SQL
 * dialect come back as the NetSuite types. The driver descriptor carries a NetSuiteMetaModel, and
 * the configuration holds a named in-memory H2 URL. After connecting, the test pins the dialect's
 * function list and the provider's feature value.
 */
package com.renritor.db.netsuite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.netsuite.model.NetSuiteDatasource;
import com.renritor.db.netsuite.model.NetSuiteDialect;
import com.renritor.db.netsuite.model.NetSuiteMetaModel;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.driver.DriverDescriptor;
import org.junit.jupiter.api.Test;

/** An in-memory H2 database, reached by the generic path, stands in for NetSuite. */
class NetSuiteDatasourceProviderTest {

    @Test
    void opensNetSuiteDatasourceWithItsDialect() throws DBException {
        DriverDescriptor driver = new DriverDescriptor("org.h2.Driver", null);
        // The meta model is set under the generic provider's meta-model parameter key, so the
        // connect below can take it from the driver.
        driver.setDriverParameter(GenericDataSourceProvider.PARAM_META_MODEL, new NetSuiteMetaModel());
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setUrl("jdbc:h2:mem:netsuite");
        NetSuiteDatasourceProvider provider = new NetSuiteDatasourceProvider();
        DataSourceDescriptor container = new DataSourceDescriptor("netsuite", provider, driver, configuration);

        // Connecting goes through the provider given to the descriptor, so the returned object and
        // its dialect are whatever that provider creates.
        DBPDataSource dataSource = container.connect(new VoidProgressMonitor());
        try {
            assertInstanceOf(NetSuiteDatasource.class, dataSource);
            NetSuiteDialect dialect = assertInstanceOf(NetSuiteDialect.class, dataSource.getSQLDialect());
            // This pins the exact size of the dialect's function list, so adding or removing a
            // function changes this number.
            assertEquals(108, dialect.getFunctions().size());
            assertTrue(dialect.getFunctions().contains("NVL"));
            assertEquals(3, provider.getFeatures());
        } finally {
            // Disconnecting in finally closes the H2 connection even when an assertion fails.
            container.disconnect();
        }
    }
}
