/*
 * Plugs Couchbase into the data source framework. It declares the user-editable connection
 * properties (seven timeouts and three SSL settings), builds a display URL from host and port, and
 * opens a new CouchbaseDataSource for a container. It keeps no state between calls, and init does
 * nothing, so the methods can be called in any order.
 */
package com.renritor.db.couchbase;

import com.renritor.db.couchbase.model.CouchbaseDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.PropertyDescriptor;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CouchbaseDataSourceProvider implements DBPDataSourceProvider {

    private static final Log log = Log.getLog(CouchbaseDataSourceProvider.class);

    @Override
    public void init(@NotNull DBPPlatform platform)
    {
    }

    @Override
    public long getFeatures()
    {
        // Fixed feature bitmask reported to the framework; no connection settings are consulted.
        return 2L;
    }

    @Override
    public DBPPropertyDescriptor[] getConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, DBPConnectionConfiguration connectionInfo) throws DBException {
        // Ten descriptors, each built with the same argument order: category, key, label,
        // description, value type, required flag, default, allowed values, and a final flag that
        // is true for all of them. Every entry passes false for required, so each has to cope with
        // an unset value. The timeout defaults are plain numbers with no unit attached here. The
        // keystore file and password default to null, unlike SSL enabled, which defaults to false.
        return new DBPPropertyDescriptor[] {

            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_CONNECTION_TIMEOUT,
                "Connection Timeout",
                "The default timeout for connect operations.",
                Long.class, false, 5000, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_ANALYTICS_TIMEOUT,
                "Analytics Timeout",
                "The default timeout for analytics operations.",
                Long.class, false, 75_000, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_KV_TIMEOUT,
                "KV Timeout",
                "The default timeout for binary (key/value) operations.",
                Long.class, false, 2500, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_QUERY_TIMEOUT,
                "Query Timeout",
                "The default timeout for query operations.",
                Long.class, false, 75_000, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_MANAGEMENT_TIMEOUT,
                "Management Timeout",
                "The default timeout for management operations.",
                Long.class, false, 75_000, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_SEARCH_TIMEOUT,
                "Search Timeout",
                "The default timeout for search operations.",
                Long.class, false, 75_000, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_TIMEOUTS, CouchbaseConstants.PROP_VIEW_TIMEOUT,
                "View Timeout",
                "The default timeout for view operations.",
                Long.class, false, 75_000, null, true),

            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_SSL, CouchbaseConstants.PROP_SSL_ENABLED,
                "SSL enabled", "Enables SSL connection.",
                Boolean.class, false, false, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_SSL, CouchbaseConstants.PROP_SSL_KEYSTORE_FILE,
                "Keystore file",
                "SSL keystore file.",
                String.class, false, null, null, true),
            new PropertyDescriptor(CouchbaseConstants.PROP_CATEGORY_SSL, CouchbaseConstants.PROP_SSL_KEYSTORE_PASSWORD,
                "Keystore password",
                "SSL keystore password.",
                String.class, false, null, null, true),
        };
    }

    /**
     * Keys come from CouchbaseConstants, so renaming a key here means changing it there too.
     */
    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration connectionInfo) {
        return "couchbase://" + connectionInfo.getHostName() + ":" + connectionInfo.getHostPort();
    }

    @NotNull
    @Override
    public DBPDataSource openDataSource(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // A fresh CouchbaseDataSource is built from the monitor and container on every call.
        return new CouchbaseDataSource(monitor, container);
    }
}
