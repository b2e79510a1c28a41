/*
 * Opens and holds the Couchbase client objects for one execution context of a CBDataSource.
 * connect builds a client environment and a cluster handle from the data source's connection
 * settings. It authenticates when credentials are given, reads the cluster info and registers the
 * context with the data source; any failure tears down what was built and is rethrown as
 * DBCException. Sessions from openSession get this context passed in and reach the cluster,
 * environment and cluster info through it. close disconnects the cluster, shuts the environment
 * down and unregisters the context, so connect must come before sessions use the cluster.
 */
package com.renritor.db.couchbase.exec;

import com.couchbase.client.java.Cluster;
import com.couchbase.client.java.CouchbaseCluster;
import com.couchbase.client.java.cluster.ClusterInfo;
import com.couchbase.client.java.env.CouchbaseEnvironment;
import com.couchbase.client.java.env.DefaultCouchbaseEnvironment;
import com.renritor.db.couchbase.CBConstants;
import com.renritor.db.couchbase.model.CBDataSource;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBExecUtils;
import org.jkiss.dbeaver.model.impl.AbstractExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSInstance;
import org.jkiss.utils.CommonUtils;

/**
 * Couchbase Execution Context (bootstrap)
 */
public class CBExecutionContext extends AbstractExecutionContext<CBDataSource> 
{
    private static final Log log = Log.getLog(CBExecutionContext.class);
    /**
     * Null until connect succeeds, and null again after close or a failed connect; isConnected
     * relies on this.
     */
    private Cluster cluster;
    private CouchbaseEnvironment environment;
    private ClusterInfo clusterInfo;

    public CBExecutionContext(CBDataSource dataSource, String purpose)
    {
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

    public void connect(DBRProgressMonitor monitor) throws DBCException
    {
        connect(monitor, null, null);
    }

    public void connect(DBRProgressMonitor monitor, Boolean autoCommit, @Nullable Integer txnLevel) throws DBCException
    {
        // Marks the container as initialising a context; the finally block always pairs this with
        // finishContextInitiation, even when connecting fails.
        DBExecUtils.startContextInitiation(dataSource.getContainer());
        try {
            monitor.subTask("Open Couchbase session");

            final DBPConnectionConfiguration connectionInfo = dataSource.getContainer().getActualConnectionConfiguration();

            final String nodeAddress = connectionInfo.getHostName();
            final String nodePort = connectionInfo.getHostPort();

            final String userName = connectionInfo.getUserName();
            final String userPassword = connectionInfo.getUserPassword();
            
            monitor.subTask("Setup environment");
            // The same port value sets the environment's direct HTTP bootstrap port and the port
            // in the seed address below; a non-numeric or empty port falls back to
            // CBConstants.DEFAULT_PORT_NUMBER in both places.
            this.environment = DefaultCouchbaseEnvironment
		.builder()
		.bootstrapHttpDirectPort(CommonUtils.toInt(nodePort, CBConstants.DEFAULT_PORT_NUMBER))
		.build();

            // Seed node is "host:port", e.g. host "node1" and port "8091" give "node1:8091"; an empty
            // or missing port gives the default 8091.
            this.cluster = CouchbaseCluster.create(environment, nodeAddress + ":" + CommonUtils.toInt(nodePort, CBConstants.DEFAULT_PORT_NUMBER));

            // Authenticates only when both user name and password are non-empty; if either is
            // missing the cluster is used without credentials.
            if (!CommonUtils.isEmpty(userName) && !CommonUtils.isEmpty(userPassword)) {
		this.cluster.authenticate(userName, userPassword);
            }

            monitor.subTask("Get cluster info");
            // If reading cluster info fails the cluster field is already set, so the catch block
            // disconnects it and shuts the environment down.
            this.clusterInfo = cluster.clusterManager().info();
	    
            super.initContextBootstrap(monitor, true);
            // The context is registered with the data source only after bootstrap succeeds, so a
            // failed connect leaves no entry in the data source's list.
            dataSource.addExecutionContext(this);
        } catch (Exception e) {
            // Cleanup runs only if a cluster was created; clearing the field makes isConnected
            // report false before the wrapped exception is thrown.
            if (this.cluster != null) {
                try {
			this.cluster.disconnect();
			this.environment.shutdown();
                } catch (Exception ex) {
                    log.debug(ex);
                }
                this.cluster = null;
            }
            throw new DBCException(e, this);
        } finally {
            DBExecUtils.finishContextInitiation(dataSource.getContainer());
        }
    }

    @NotNull
    @Override
    public CBSession openSession(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionPurpose purpose, @NotNull String taskTitle) {
        
	// Each call returns a new session that reaches this context's cluster; no session is cached
	// here.
	return new CBSession(monitor, purpose, taskTitle, this);
    }

    /**
     * No liveness probe is made, so the check always passes.
     */
    @Override
    public void checkContextAlive(DBRProgressMonitor monitor) throws DBException
    {

    }

    @Override
    public DBSInstance getOwnerInstance() {
        return dataSource;
    }

    @Override
    public boolean isConnected() {
        // Reflects only whether a cluster object is held; connect sets it, and a failed connect
        // or close clears it.
        return cluster != null;
    }

    @NotNull
    @Override
    public DBCExecutionContext.InvalidateResult invalidateContext(@NotNull DBRProgressMonitor monitor, boolean closeOnFailure)
        throws DBException {

        // Reports RECONNECTED without touching the cluster or the environment.
        return InvalidateResult.RECONNECTED;
    }

    @Override
    public void close()
    {
        if (cluster != null) {
            try {
                cluster.disconnect();
                environment.shutdown();
            } catch (Exception e) {
                log.debug("Error disconnecting cluster", e);
            }
            cluster = null;
        }
        // Unregistering and closing the base context happen under this object's lock, and they run
        // even when no cluster was held.
        synchronized (this) {
            this.dataSource.removeExecutionContext(this);
            super.closeContext();
        }
    }
}
