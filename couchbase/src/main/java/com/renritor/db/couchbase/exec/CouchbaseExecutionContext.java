/*
 * Owns the Couchbase client connection for one data source context: the environment, cluster
 * handle and cluster info live together, are built in reconnect and are torn down in disconnect.
 * connect wraps reconnect in the platform's context initiation bracket, registers the context with
 * the data source on success and drops any partial connection on failure. Invalidation runs in two
 * phases, disconnecting first and then reconnecting and refreshing the data source. Sessions
 * opened here carry the context, and isConnected reports only whether a cluster handle is
 * currently held.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.Cluster;
import com.couchbase.client.java.CouchbaseCluster;
import com.couchbase.client.java.cluster.ClusterInfo;
import com.couchbase.client.java.env.CouchbaseEnvironment;
import com.couchbase.client.java.env.DefaultCouchbaseEnvironment;
import com.renritor.db.couchbase.CouchbaseConstants;
import com.renritor.db.couchbase.model.CouchbaseDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.utils.CommonUtils;

public class CouchbaseExecutionContext extends AbstractExecutionContext<CouchbaseDataSource> {

    private static final Log log = Log.getLog(CouchbaseExecutionContext.class);

    /**
     * Set in reconnect and cleared in disconnect together with environment and clusterInfo; a
     * non-null value is what isConnected treats as connected.
     */
    private Cluster cluster;
    private CouchbaseEnvironment environment;
    private ClusterInfo clusterInfo;

    public CouchbaseExecutionContext(CouchbaseDataSource dataSource, String purpose) {
        super(dataSource, purpose);
    }

    public CouchbaseEnvironment getEnvironment() {
        return environment;
    }

    public Cluster getCluster() {
        return cluster;
    }

    public ClusterInfo getClusterInfo() {
        return clusterInfo;
    }

    /**
     * Delegates with no auto-commit flag or transaction level, neither of which the overload
     * reads.
     */
    public void connect(DBRProgressMonitor monitor) throws DBCException {
        connect(monitor, null, null);
    }

    public void connect(DBRProgressMonitor monitor, Boolean autoCommit, @Nullable Integer txnLevel) throws DBCException {
        // Marks the container as initiating a context; the finally block ends this mark whether
        // connecting succeeds or throws.
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            reconnect(monitor);
            super.initContextBootstrap(monitor, true);

            // Registration comes only after the cluster is open and bootstrap has run, so a
            // connect that throws earlier does not add the context to the data source.
            dataSource.addExecutionContext(this);

        } catch (Exception e) {
            // A cluster opened before the failure is dropped, so the context is not connected.
            disconnect();
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    /**
     * Builds a fresh client environment and cluster from the connection settings; any previous
     * connection is closed first, so calling this on a live context replaces the old cluster
     * rather than keeping two. Client failures, including the cluster info request, propagate to
     * the caller.
     */
    private void reconnect(@NotNull DBRProgressMonitor monitor) {
        monitor.subTask("Open Couchbase session");

        disconnect();

        // Host, port and credentials come from the actual connection configuration, while the
        // timeout and SSL properties below are read from the container's connection configuration.
        DBPConnectionConfiguration configuration = dataSource.getContainer().getActualConnectionConfiguration();
        String nodeAddress = configuration.getHostName();
        String nodePort = configuration.getHostPort();
        String userName = configuration.getUserName();
        String userPassword = configuration.getUserPassword();

        monitor.subTask("Setup environment");

        DefaultCouchbaseEnvironment.Builder envBuilder = DefaultCouchbaseEnvironment.builder();
        // A missing or non-numeric port falls back to 8091 for the HTTP bootstrap and in the node
        // address below.
        envBuilder.bootstrapHttpDirectPort(CommonUtils.toInt(nodePort, CouchbaseConstants.DEFAULT_PORT_NUMBER));

        DBPConnectionConfiguration config = dataSource.getContainer().getConnectionConfiguration();
        // Each timeout is applied only when its property is present, so the client's own default
        // stays in force otherwise; values are converted with CommonUtils.toLong.
        if (config.hasProperty(CouchbaseConstants.PROP_CONNECTION_TIMEOUT)) {
            envBuilder.connectTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_CONNECTION_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_ANALYTICS_TIMEOUT)) {
            envBuilder.analyticsTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_ANALYTICS_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_KV_TIMEOUT)) {
            envBuilder.kvTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_KV_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_QUERY_TIMEOUT)) {
            envBuilder.queryTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_QUERY_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_MANAGEMENT_TIMEOUT)) {
            envBuilder.managementTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_MANAGEMENT_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_SEARCH_TIMEOUT)) {
            envBuilder.searchTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_SEARCH_TIMEOUT)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_VIEW_TIMEOUT)) {
            envBuilder.viewTimeout(CommonUtils.toLong(config.getProperty(CouchbaseConstants.PROP_VIEW_TIMEOUT)));
        }
        // The SSL switch and keystore settings follow the same only-if-present pattern.
        if (config.hasProperty(CouchbaseConstants.PROP_SSL_ENABLED)) {
            envBuilder.sslEnabled(CommonUtils.toBoolean(config.getProperty(CouchbaseConstants.PROP_SSL_ENABLED)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_SSL_KEYSTORE_FILE)) {
            envBuilder.sslKeystoreFile(CommonUtils.toString(config.getProperty(CouchbaseConstants.PROP_SSL_KEYSTORE_FILE)));
        }
        if (config.hasProperty(CouchbaseConstants.PROP_SSL_KEYSTORE_FILE)) {
            envBuilder.sslKeystorePassword(CommonUtils.toString(config.getProperty(CouchbaseConstants.PROP_SSL_KEYSTORE_PASSWORD)));
        }

        // Built once per reconnect and shut down together with the cluster in disconnect.
        environment = envBuilder.build();

        // The seed node is given as host:port with the same port fallback as the bootstrap
        // setting, e.g. host node1 and port 8091 yield node1:8091.
        cluster = CouchbaseCluster.create(environment, nodeAddress + ":" + CommonUtils.toInt(nodePort, CouchbaseConstants.DEFAULT_PORT_NUMBER));
        // Credentials are applied only when both user name and password are non-empty; with either
        // missing the cluster is used without authenticating.
        if (!CommonUtils.isEmpty(userName) && !CommonUtils.isEmpty(userPassword)) {
            cluster.authenticate(userName, userPassword);
        }

        monitor.subTask("Get cluster info");
        // Requests cluster info through the cluster manager; the result is kept for getClusterInfo
        // until the next disconnect.
        clusterInfo = cluster.clusterManager().info();
    }

    @NotNull
    @Override
    public CouchbaseSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        // Each call returns a new session sharing this context's cluster; sessions are not tracked
        // here.
        return new CouchbaseSession(monitor, purpose, taskTitle, this);
    }

    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) throws DBException {
    }

    @Override
    public DBSInstance getOwnerInstance() {
        return dataSource;
    }

    //////////////////////////////////////////////////////////////
    // Ctx manager

    @Override
    public boolean isConnected() {
        // Connection state is judged only by the presence of a cluster handle; no server round
        // trip is made.
        if (cluster != null) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateContext(@NotNull DBRProgressMonitor monitor, @NotNull DBCInvalidatePhase phase) throws DBException {
        // BEFORE_INVALIDATE drops the connection; INVALIDATE then opens a new one and refreshes
        // the data source's objects. Since reconnect disconnects first as well, the INVALIDATE
        // phase alone also yields a fresh cluster.
        if (phase == DBCInvalidatePhase.BEFORE_INVALIDATE) {
            disconnect();
        }
        if (phase == DBCInvalidatePhase.INVALIDATE) {
            reconnect(monitor);
            dataSource.refreshObject(monitor);
        }
    }

    @Override
    public void close() {
        // Close context
        disconnect();
        // Unregistering and closing the base context happen under this object's lock, after the
        // client connection has already been released.
        synchronized (this) {
            dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }

    /**
     * Does nothing when no cluster is held, so it can be called repeatedly.
     */
    private void disconnect() {
        if (cluster != null) {
            try {
                cluster.disconnect();
                environment.shutdown();
            } catch (Exception ex) {
                // Errors while shutting down are only logged at debug level; the fields are still
                // cleared below so the context reads as disconnected.
                log.debug(ex);
            }
            cluster = null;
            clusterInfo = null;
            environment = null;
        }
    }

}
