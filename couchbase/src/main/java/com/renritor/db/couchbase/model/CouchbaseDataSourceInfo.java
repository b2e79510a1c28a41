/*
 * Reports product, version and driver details for a Couchbase data source, and declares fixed
 * capability flags. Cluster details come from the cluster info of the data source's default
 * context, and the driver version comes from its OSGi bundle. The server version is computed once
 * from the cluster's minimum node version and then reused. The product name is read again from the
 * first node on every call, so in a mixed cluster the two can report different versions.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.cluster.ClusterInfo;
import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;

import java.util.Collection;

import org.eclipse.core.runtime.Platform;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPTransactionIsolation;
import org.jkiss.dbeaver.model.impl.AbstractDataSourceInfo;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * Couchbase data source information.
 */
public class CouchbaseDataSourceInfo extends AbstractDataSourceInfo {

    private static final Log log = Log.getLog(CouchbaseDataSourceInfo.class);

    public static final String DRIVER_BUNDLE_NAME = "org.jkiss.bundle.couchbase";
    private final CouchbaseDataSource dataSource;

    private Version serverVersion;

    public CouchbaseDataSourceInfo(CouchbaseDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public String getDatabaseProductName() {
        // The first node's version string is appended after "Couchbase"; an absent or empty nodes
        // array gives just "Couchbase".
        JsonObject rawInfo = dataSource.getDefaultContext().getClusterInfo().raw();
        JsonArray nodes = rawInfo.getArray("nodes");
        if (nodes != null && !nodes.isEmpty()) {
            return "Couchbase " + nodes.getObject(0).getString("version");
        }
        return "Couchbase";
    }

    @Override
    public String getDatabaseProductVersion()
    {
        // Uses the cached cluster-minimum version, not the first node's version used in the
        // product name.
        return getDatabaseVersion().toString();
    }

    private Bundle getDriverBundle()
    {
        // A missing bundle raises IllegalStateException, which getDriverVersion passes on to its
        // caller.
        Bundle bundle = Platform.getBundle(DRIVER_BUNDLE_NAME);
        if (bundle == null) {
            throw new IllegalStateException("Couchbase driver bundle '" + DRIVER_BUNDLE_NAME + "' not found");
        }
        return bundle;
    }

    @Override
    public Version getDatabaseVersion()
    {
        // Computed on the first call and kept for the life of this info object. The data source's
        // initialize replaces the object, which is the only way the shown code picks up a new
        // version.
        if (serverVersion == null) {
            ClusterInfo clusterInfo = dataSource.getDefaultContext().getClusterInfo();
            com.couchbase.client.java.util.features.Version minVersion = clusterInfo.getMinVersion();
            serverVersion = new Version(minVersion.major(), minVersion.minor(), minVersion.patch());
        }
        return serverVersion;
    }

    @Override
    public String getDriverName() {
        // The driver name comes from the driver environment's own package name and version string,
        // while getDriverVersion reads the bundle version instead.
        return dataSource.getDefaultContext().getEnvironment().packageNameAndVersion();
    }

    @Override
    public String getDriverVersion() {
        return getDriverBundle().getVersion().toString();
    }

    @Override
    public String getSchemaTerm() {
        // No schema, procedure or catalog term applies, so each of these returns null.
        return null;
    }

    @Override
    public String getProcedureTerm() {
        return null;
    }

    @Override
    public String getCatalogTerm() {
        return null;
    }

    @Override
    public boolean supportsIndexes() {
        return true;
    }

    @Override
    public Collection<DBPTransactionIsolation> getSupportedTransactionsIsolation() {
        // Returns null, so no transaction isolation levels are offered.
        return null;
    }

    @Override
    public boolean supportsResultSetLimit() {
        return true;
    }

    @Override
    public boolean supportsResultSetScroll() {
        return true;
    }

    @Override
    public boolean supportsMultipleResults() {
        return true;
    }

    @Override
    public boolean isDynamicMetadata() {
        return true;
    }
}
