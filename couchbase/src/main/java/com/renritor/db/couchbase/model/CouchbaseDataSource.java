/*
 * Connects to a Couchbase cluster when constructed and exposes its buckets, local users and nodes
 * as browsable objects. Each kind is loaded lazily through its own cache, and all three caches
 * query the shared main execution context. Buckets are the primary children: getChildren, getChild
 * and cacheStructure all go through the bucket cache, and getDefaultBucket picks one from it by
 * the configured database name. Documents move between driver JSON objects, generic maps and text
 * through one shared Gson instance. initialize must run before getInfo, and shutdown or
 * refreshObject close and drop the cached buckets.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.Cluster;
import com.couchbase.client.java.cluster.AuthDomain;
import com.couchbase.client.java.cluster.BucketSettings;
import com.couchbase.client.java.cluster.ClusterInfo;
import com.couchbase.client.java.cluster.ClusterManager;
import com.couchbase.client.java.cluster.User;
import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;
import com.renritor.db.couchbase.CouchbaseUtils;
import com.renritor.db.couchbase.exec.CouchbaseExecutionContext;
import com.renritor.model.NoSQLDataSource;
import com.renritor.model.NoSQLDataType;
import com.renritor.model.document.DocumentDataManager;
import com.renritor.model.document.data.DBDocumentUtils;
import com.renritor.model.document.data.DBMapValue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.DBPDataTypeProvider;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.impl.sql.QueryTransformerLimit;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSStructureAssistant;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.utils.CommonUtils;
import org.jkiss.utils.IntKeyMap;

/**
 * Couchbase data source implementation
 */
public class CouchbaseDataSource extends NoSQLDataSource<CouchbaseExecutionContext> implements DocumentDataManager<CouchbaseDataSource, JsonObject>, DBPRefreshableObject, DBPDataTypeProvider, IAdaptable, DBCQueryTransformProvider {

    private static final Log log = Log.getLog(CouchbaseDataSource.class);

    /**
     * Created only in initialize and null before then; getInfo returns it as it is.
     */
    private CouchbaseDataSourceInfo info;

    /**
     * These caches use the executionContext field of the enclosing instance, so they depend on the
     * connection opened in the constructor.
     */
    private final BucketCache bucketCache = new BucketCache();
    private final UserCache userCache = new UserCache();
    private final NodeCache nodeCache = new NodeCache();

    /**
     * Built once in the constructor and keyed by integer value type. getLocalDataType(int) and
     * getDocumentDataType look types up by key, and getLocalDataType(String) scans them by name.
     */
    private IntKeyMap<NoSQLDataType> dataTypes;


    /**
     * Shared by serializeDocument and deserializeDocument. Output is indented, null fields are
     * written out instead of dropped, dates follow the given pattern with a literal Z, and parsing
     * is lenient.
     */
    private static Gson JSON_BUILDER = new GsonBuilder().setPrettyPrinting().setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").setLenient().serializeNulls().create();

    public CouchbaseDataSource(DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container)
        throws DBException
    {
        super(container);

        this.dataTypes = DBDocumentUtils.makeDocumentDataTypes(this);

        // The main context is connected inside the constructor, so any exception from connect
        // propagates and no data source is returned.
        executionContext = new CouchbaseExecutionContext(this, "Main Couchbase Connection");
        executionContext.connect(monitor);
    }

    @Override
    public CouchbaseSQLDialect getSQLDialect() {
        return CouchbaseSQLDialect.INSTANCE;
    }

    @NotNull
    @Override
    public DBPDataSourceInfo getInfo() {
        return info;
    }

    @Override
    public Object getDataSourceFeature(String featureId) {
        // Only the document-data-source feature is reported, with the value true; any other id
        // returns null.
        switch (featureId) {
            case "datasource.document-data-source":
                return true;
        }
        return null;
    }

    @Override
    public void initialize(@NotNull DBRProgressMonitor monitor)
        throws DBException
    {
        this.info = new CouchbaseDataSourceInfo(this);
    }

    @NotNull
    @Override
    public CouchbaseExecutionContext openIsolatedContext(@NotNull DBRProgressMonitor monitor, @NotNull String purpose, @Nullable DBCExecutionContext initFrom) throws DBException {
        // Each call opens a new, separately connected context labelled with the caller's purpose;
        // initFrom is not consulted.
        CouchbaseExecutionContext context = new CouchbaseExecutionContext(this, purpose);
        context.connect(monitor);
        return context;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter)
    {
        // Only a DBCQueryTransformProvider request returns this instance; a structure assistant or
        // any other class yields null.
        if (adapter == DBSStructureAssistant.class) {
            return null;
        } else if (adapter == DBCQueryTransformProvider.class) {
            return adapter.cast(this);
        }
        return null;
    }

    @Override
    public void shutdown(@NotNull DBRProgressMonitor monitor) {
        // The parent shutdown runs first, then the bucket cache's clearCache override closes every
        // cached bucket; the user and node caches are left as they are.
        super.shutdown(monitor);
        bucketCache.clearCache();
    }


    //////////////////////////////////////////////////////////
    // Buckets

    public List<CouchbaseBucket> getBuckets(@NotNull DBRProgressMonitor monitor) throws DBException {
        return bucketCache.getAllObjects(monitor, this);
    }

    /**
     * The connection's database name is treated as the bucket name. If it is empty or not found,
     * the first bucket is used.
     */
    public CouchbaseBucket getDefaultBucket(DBRProgressMonitor monitor) throws DBException {
        CouchbaseBucket bucket = null;
        String bucketName = getContainer().getConnectionConfiguration().getDatabaseName();
        if (!CommonUtils.isEmpty(bucketName)) {
            bucket = bucketCache.getObject(monitor, this, bucketName);
            if (bucket == null) {
                log.debug("Bucket '" + bucketName + "' not found. Use first one");
            }
        }
        if (bucket == null) {
            // Example: if the database name is travel and no such bucket exists while the buckets
            // are [beer, games], the lookup returns null, a debug line is logged and beer is
            // returned. If there are no buckets at all, a DBCException is thrown.
            List<CouchbaseBucket> buckets = bucketCache.getAllObjects(monitor, this);
            if (buckets.isEmpty()) {
                throw new DBCException("No buckets available");
            }
            bucket = buckets.get(0);
        }
        return bucket;
    }

    //////////////////////////////////////////////////////////
    // Users

    @Association
    public List<CouchbaseUser> getUsers(@NotNull DBRProgressMonitor monitor) throws DBException {
        // The first call queries the cluster, and later calls reuse the cached list until the
        // cache is cleared.
        return userCache.getAllObjects(monitor, this);
    }

    //////////////////////////////////////////////////////////
    // Nodes

    @Association
    public List<CouchbaseNode> getNodes(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Served from the node cache, which refreshObject does not clear.
        return nodeCache.getAllObjects(monitor, this);
    }

    //////////////////////////////////////////////////////////
    // Misc

    @Override
    public List<CouchbaseBucket> getChildren(@NotNull DBRProgressMonitor monitor) throws DBException {
        return getBuckets(monitor);
    }

    @Override
    public DBSObject getChild(@NotNull DBRProgressMonitor monitor, @NotNull String childName) throws DBException {
        return bucketCache.getObject(monitor, this, childName);
    }

    @NotNull
    @Override
    public Class<CouchbaseBucket> getPrimaryChildType(@Nullable DBRProgressMonitor monitor) throws DBException {
        return CouchbaseBucket.class;
    }

    @Override
    public void cacheStructure(@NotNull DBRProgressMonitor monitor, int scope) throws DBException {
        // Warms only the bucket cache, and the scope argument is ignored.
        bucketCache.getAllObjects(monitor, this);
    }

    @NotNull
    @Override
    public DBPDataKind resolveDataKind(@NotNull String typeName, int valueType) {
        // Every type name and value type maps to the OBJECT kind.
        return DBPDataKind.OBJECT;
    }

    @Override
    public DBSDataType resolveDataType(@NotNull DBRProgressMonitor monitor, @NotNull String typeFullName) throws DBException {
        // Lookups by full type name always return null here; only the local data types below can
        // be found.
        return null;
    }

    @Override
    public List<DBSDataType> getLocalDataTypes() {
        // Returns a new list, so callers can change it without touching the type table.
        return new ArrayList<>(dataTypes.values());
    }

    @Override
    public DBSDataType getLocalDataType(String typeName) {
        // Linear scan by exact, case-sensitive name. The first match wins, and an unknown name
        // yields null.
        for (NoSQLDataType dt : this.dataTypes.values()) {
            if (dt.getTypeName().equals(typeName)) {
                return dt;
            }
        }
        return null;
    }

    public DBSDataType getLocalDataType(int valueType) {
        return dataTypes.get(valueType);
    }

    @Override
    public String getDefaultDataTypeName(@NotNull DBPDataKind dataKind) {
        return "";
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Closes and drops the cached buckets, so the next getBuckets call reads them again from
        // the cluster manager; users and nodes stay cached.
        bucketCache.clearCache();
        return this;
    }


    @Override
    public DBCQueryTransformer createQueryTransformer(@NotNull DBCQueryTransformType type) {
        // Only result-set limit transformation is supported; every other type returns null.
        if (type == DBCQueryTransformType.RESULT_SET_LIMIT) {
            return new QueryTransformerLimit(false, true);
        }
        return null;
    }


    @Override
    public void serializeDocument(JsonObject document, Writer writer) {
        // The driver object is converted to a plain map before Gson writes it, using the shared
        // settings.
        JSON_BUILDER.toJson(document.toMap(), writer);
    }

    @Override
    public Map<String, Object> deserializeDocument(Reader reader) {
        // Parsing uses the same Gson instance, so its lenient setting also applies when reading.
        return JSONUtils.parseMap(JSON_BUILDER, reader);
    }

    @Override
    public DBMapValue<CouchbaseDataSource> convertNativeDocumentToMap(JsonObject jsonObject) {
        // Delegates to the shared helper with this data source as owner and null as the second
        // argument.
        return CouchbaseUtils.makeRawMap(this, null, jsonObject);
    }

    @Override
    public JsonObject convertMapToNativeDocument(DBMapValue<CouchbaseDataSource> map) {
        // Inverse of convertNativeDocumentToMap: rebuilds a driver JSON object from the map's raw
        // contents.
        return JsonObject.from(map.getRawValue());
    }

    /**
     * Same lookup by integer key as getLocalDataType(int).
     */
    public DBSDataType getDocumentDataType(int typeId) {
        return dataTypes.get(typeId);
    }

    ///////////////////////////////////////////////////////////////
    // Buckets cache

    public class BucketCache extends BasicObjectCache<CouchbaseDataSource, CouchbaseBucket> {

        /**
         * Asks the cluster manager for bucket settings only when the cache is not fully cached,
         * creating one bucket object per settings entry with the given owner. Later calls return
         * the cached list until clearCache runs.
         */
        @NotNull
        @Override
        public List<CouchbaseBucket> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CouchbaseDataSource owner)
            throws DBCException
        {
            if (!isFullyCached()) {
                List<CouchbaseBucket> result = new ArrayList<>();
                ClusterManager clusterManager = executionContext.getCluster().clusterManager();
                for (BucketSettings bucketSettings : clusterManager.getBuckets()) {
                    result.add(new CouchbaseBucket(owner, bucketSettings, true));
                }
                setCache(result);
            }
            return getCachedObjects();
        }

        @Override
        public void clearCache() {
            // Each cached bucket is closed before the parent discards the list; a null or empty
            // cache skips the loop.
            List<CouchbaseBucket> buckets = getCachedObjects();
            if (!CommonUtils.isEmpty(buckets)) {
                for (CouchbaseBucket bucket : buckets) {
                    bucket.close();
                }
            }
            super.clearCache();
        }
    }

    public class UserCache extends BasicObjectCache<CouchbaseDataSource, CouchbaseUser> {

        @NotNull
        @Override
        public List<CouchbaseUser> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CouchbaseDataSource owner)
            throws DBCException
        {
            if (!isFullyCached()) {
                List<CouchbaseUser> result = new ArrayList<>();
                Cluster cluster = executionContext.getCluster();
                ClusterManager clusterManager = cluster.clusterManager();
                // Only the LOCAL authentication domain is queried, so users from other domains
                // never appear.
                List<User> usersList = clusterManager.getUsers(AuthDomain.LOCAL);

                for (User user : usersList) {
                    result.add(new CouchbaseUser(owner, user));
                }
                setCache(result);
            }
            return getCachedObjects();
        }

    }

    public class NodeCache extends BasicObjectCache<CouchbaseDataSource, CouchbaseNode> {

        @NotNull
        @Override
        public List<CouchbaseNode> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CouchbaseDataSource owner)
            throws DBCException
        {
            if (!isFullyCached()) {
                List<CouchbaseNode> result = new ArrayList<>();
                ClusterInfo clusterInfo = executionContext.getClusterInfo();
                // A missing nodes array leaves the result empty. That empty list is still cached,
                // so the cluster is not asked again until the cache is cleared.
                JsonArray nodes = clusterInfo.raw().getArray("nodes");
                if (nodes != null) {
                    for (int i = 0; i < nodes.size(); i++) {
                        // Each array element becomes one node object that reads its fields from
                        // this JSON on demand.
                        JsonObject nodeMap = nodes.getObject(i);
                        result.add(new CouchbaseNode(owner, nodeMap));
                    }
                }
                setCache(result);
            }
            return getCachedObjects();
        }
    }

}
