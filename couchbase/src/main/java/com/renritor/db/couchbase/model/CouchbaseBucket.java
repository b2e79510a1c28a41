/*
 * Presents one Couchbase bucket as a table-like entity. Its name and displayed properties come
 * from the BucketSettings given at construction, and its data is read by building N1QL text and
 * running it through CouchbaseQueryStatementN1. readData streams the resulting rows into a
 * DBDDataReceiver, and countData runs a COUNT(*) query and caches the unfiltered total. IndexCache
 * loads index descriptions from system:indexes into CouchbaseBucketIndex objects on first request.
 * The client Bucket handle is opened on first use by getBucket and released by close, while
 * refreshObject drops the cached indexes and count so both are read again.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.Bucket;
import com.couchbase.client.java.bucket.BucketType;
import com.couchbase.client.java.cluster.BucketSettings;
import com.couchbase.client.java.cluster.CompressionMode;
import com.couchbase.client.java.cluster.EjectionMethod;
import com.couchbase.client.java.query.N1qlQuery;
import com.couchbase.client.java.query.N1qlQueryResult;
import com.couchbase.client.java.query.N1qlQueryRow;
import com.renritor.db.couchbase.CouchbaseUtils;
import com.renritor.db.couchbase.data.CouchbaseDocument;
import com.renritor.db.couchbase.exec.CouchbaseQueryStatementN1;
import com.renritor.db.couchbase.exec.CouchbaseResultSetN1;
import com.renritor.db.couchbase.exec.CouchbaseSession;
import com.renritor.model.document.DBAbstractDocumentContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBFetchProgress;
import org.jkiss.dbeaver.model.DBPNamedObject2;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.BasicObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint;

/**
 * CouchbaseBucket Bucket
 */
public class CouchbaseBucket extends DBAbstractDocumentContainer<CouchbaseDataSource>
    implements DBSEntity, DBPSaveableObject, DBPNamedObject2, DBPRefreshableObject, DBSDataContainer
{
    private static final Log log = Log.getLog(CouchbaseBucket.class);

    private static final String CAT_MISC = "Misc";
    private static final String CAT_STORAGE = "Storage";

    /**
     * Loads this bucket's indexes once and keeps them until clearCache. The bucket argument is not
     * read: the enclosing instance supplies the name and the Bucket handle.
     */
    public class IndexCache extends BasicObjectCache<CouchbaseBucket, CouchbaseBucketIndex> {
        @NotNull
        @Override
        public List<CouchbaseBucketIndex> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CouchbaseBucket bucket) throws DBCException {
            // Only the first call after a clear queries the server; later calls return the cached
            // list as is.
            if (!isFullyCached()) {
                List<CouchbaseBucketIndex> result = new ArrayList<>();
                try {
                    // The session is used only for its execution context when reporting query
                    // errors. The query itself goes through the client Bucket handle, which
                    // getBucket opens if needed.
                    try (CouchbaseSession session = getDataSource().getDefaultContext().openSession(monitor, DBCExecutionPurpose.META, "Read bucket indexes")) {
                        N1qlQueryResult indexesResult = getBucket().query(
                            N1qlQuery.simple("SELECT * FROM system:indexes where keyspace_id='" + getName() + "'"));
                        // Result errors are turned into an exception here, which the catch below
                        // then absorbs.
                        CouchbaseUtils.checkAndThrowError(session.getExecutionContext(), indexesResult.errors());
                        Iterator<N1qlQueryRow> rows = indexesResult.rows();
                        while (rows.hasNext()) {
                            N1qlQueryRow indexRow = rows.next();
                            CouchbaseBucketIndex index = new CouchbaseBucketIndex(
                                CouchbaseBucket.this, indexRow.value().getObject("indexes"));
                            result.add(index);
                        }
                    }
                } catch (Throwable ex) {
                    // Any failure is only logged. The rows read before it are still sorted and
                    // cached, so a failed read leaves an empty or partial list in the cache until
                    // the next refresh.
                    log.debug("Error reading bucket indexes", ex);
                }
                // Sorting by name gives a stable order whatever order the server returns rows in.
                result.sort(DBUtils.nameComparator());
                setCache(result);
            }
            return getCachedObjects();
        }
    }

    /**
     * Performs no query of its own: getAllObjects only returns the current cached contents.
     */
    public class AttributeCache extends BasicObjectCache<CouchbaseBucket, DBSEntityAttribute> {
        @NotNull
        @Override
        public List<DBSEntityAttribute> getAllObjects(@NotNull DBRProgressMonitor monitor, @Nullable CouchbaseBucket table) throws DBCException {
            return getCachedObjects();
        }
    }

    /**
     * Holds the name passed to setName; getName and every query read bucketSettings.name()
     * instead.
     */
    private String tableName;
    /**
     * Tells whether the bucket already exists on the server; set at construction and changeable
     * through setPersisted.
     */
    private boolean persisted;
    private final IndexCache indexCache = new IndexCache();
    /**
     * Opened lazily by getBucket and cleared by close. Both this field and bucketSettings are
     * volatile, so a value written on one thread is visible on others.
     */
    private volatile Bucket bucket;
    private volatile BucketSettings bucketSettings;
    /**
     * Cached result of countData without a filter; null means not yet counted, and -1 means the
     * count could not be read. refreshObject resets it to null.
     */
    private Long docCount;

    /**
     * bucketSettings supplies the name and every displayed property, and it must not be null,
     * since getName dereferences it.
     */
    public CouchbaseBucket(CouchbaseDataSource dataSource, BucketSettings bucketSettings, boolean persisted)
    {
        super(dataSource);
        this.bucketSettings = bucketSettings;
        this.persisted = persisted;
    }

    @Property(order = 1, editable = true, viewable = true)
    @NotNull
    public String getName()
    {
        return bucketSettings.name();
    }

    public void setName(String newName)
    {
        this.tableName = newName;
    }

    @Nullable
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject()
    {
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted()
    {
        return persisted;
    }

    public void setPersisted(boolean persisted)
    {
        this.persisted = persisted;
    }

    /**
     * These read-only getters pass bucketSettings values straight through. The order values sort
     * them, and the category groups them under Misc or Storage.
     */
    @Property(order = 2, editable = false, viewable = true)
    public BucketType getBucketType() {
        return bucketSettings.type();
    }

    @Property(order = 10, editable = false, viewable = true)
    public int getQuota() {
        return bucketSettings.quota();
    }

    @Property(order = 20, category = CAT_MISC, editable = false, viewable = true)
    public int getPort() {
        return bucketSettings.port();
    }

    @Property(order = 21, category = CAT_MISC, editable = false, viewable = true)
    public String getPassword() {
        return bucketSettings.password();
    }

    @Property(order = 30, category = CAT_STORAGE, editable = false, viewable = true)
    public int getReplicas() {
        return bucketSettings.replicas();
    }

    @Property(order = 31, category = CAT_STORAGE, editable = false, viewable = true)
    public boolean getIndexReplicas() {
        return bucketSettings.indexReplicas();
    }

    @Property(order = 32, category = CAT_STORAGE, editable = false, viewable = true)
    public boolean getEnableFlush() {
        return bucketSettings.enableFlush();
    }

    @Property(order = 33, category = CAT_STORAGE, editable = false, viewable = true)
    public CompressionMode getCompressionMode() {
        return bucketSettings.compressionMode();
    }

    @Property(order = 34, category = CAT_STORAGE, editable = false, viewable = true)
    public EjectionMethod getEjectionMethod() {
        return bucketSettings.ejectionMethod();
    }

    @Property(order = 25, category = CAT_MISC, editable = false, viewable = true)
    public Map<String, Object> getCustomSettings() {
        return bucketSettings.customSettings();
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException
    {
        // Clears only derived data. bucketSettings and any open Bucket handle stay as they are.
        indexCache.clearCache();
        docCount = null;

        return this;
    }

    @NotNull
    @Override
    public DBSEntityType getEntityType()
    {
        return DBSEntityType.TABLE;
    }

    @Override
    public Collection<? extends DBSTableConstraint> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Indexes are reported as this entity's constraints, each with constraint type INDEX.
        return getIndexes(monitor);
    }

    @Association
    @NotNull
    public Collection<? extends DBSTableConstraint> getIndexes(@NotNull DBRProgressMonitor monitor) throws DBCException {
        return indexCache.getAllObjects(monitor, this);
    }

    @Override
    public String[] getSupportedFeatures() {
        // These three features match the operations implemented below: readData for select and
        // filter, and countData for count.
        return new String[] {
            DBSDataContainer.FEATURE_DATA_SELECT,
            DBSDataContainer.FEATURE_DATA_COUNT,
            DBSDataContainer.FEATURE_DATA_FILTER
        };
    }

    @NotNull
    @Override
    public DBCStatistics readData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @NotNull DBDDataReceiver dataReceiver, DBDDataFilter dataFilter, long firstRow, long maxRows, long flags, int fetchSize) throws DBCException
    {
        DBCStatistics statistics = new DBCStatistics();
        // Timing starts at method entry, so the recorded execute time also covers building the
        // query.
        long startTime = System.currentTimeMillis();
        DBRProgressMonitor monitor = session.getProgressMonitor();
        monitor.beginTask("Read documents from bucket", 1);
        String task = "Open bucket '" + getName() + "'";

        monitor.subTask(task);
        try {
            monitor.subTask("Select documents");
            StringBuilder sql = new StringBuilder();
            // Backticks quote the bucket name as a N1QL identifier. Filter conditions, then
            // ordering, are appended from dataFilter with no table alias.
            sql.append("SELECT * FROM `").append(getName()).append("`");
            SQLUtils.appendQueryConditions(dataSource, sql, null, dataFilter);
            SQLUtils.appendQueryOrder(dataSource, sql, null, dataFilter);
            // A zero or negative bound adds no clause, so maxRows 0 reads every document. For
            // bucket orders with no filter, firstRow 200 and maxRows 100 give SELECT * FROM
            // `orders` OFFSET 200 LIMIT 100.
            if (firstRow > 0) {
                sql.append(" OFFSET ").append(firstRow);
            }
            if (maxRows > 0) {
                sql.append(" LIMIT ").append(maxRows);
            }

            try (CouchbaseQueryStatementN1 statement = new CouchbaseQueryStatementN1((CouchbaseSession) session, this, sql.toString())) {
                // The same bounds are passed to the statement as well as written into the query
                // text.
                statement.setLimit(firstRow, maxRows);
                boolean hasResults = statement.executeStatement();
                statistics.addExecuteTime(System.currentTimeMillis() - startTime);
                if (hasResults) {
                    DBFetchProgress fetchProgress = new DBFetchProgress(session.getProgressMonitor());
                    CouchbaseResultSetN1 resultSetN1 = statement.openResultSet();
                    try {
                        dataReceiver.fetchStart(session, resultSetN1, firstRow, maxRows);
                        // Fetching stops at the end of the result or once the monitor is
                        // cancelled. Because nextRow runs before the cancel check, the cursor
                        // advances past one row that is never delivered.
                        while (resultSetN1.nextRow() && !monitor.isCanceled()) {
                            dataReceiver.fetchRow(session, resultSetN1);
                            fetchProgress.monitorRowFetch();
                        }

                        fetchProgress.dumpStatistics(statistics);
                    } finally {
                        // Running in finally, fetchEnd and the result set close happen even if
                        // fetchRow throws, so the receiver is told the fetch ended.
                        dataReceiver.fetchEnd(session, resultSetN1);
                        resultSetN1.close();
                    }
                }
            }
        } finally {
            // The monitor task begun above is ended here on both normal and exceptional exit.
            monitor.done();
        }
        return statistics;
    }

    public Bucket getBucket() {
        // On the first call, the bucket is opened by name on the default context's cluster. Later
        // calls return the same handle until close clears it.
        if (bucket != null) {
            return bucket;
        }
        bucket = getDataSource().getDefaultContext().getCluster()
            .openBucket(bucketSettings.name());
        return bucket;
    }

    public void close() {
        // Errors while closing are only logged. The field is cleared either way, so the next
        // getBucket opens a fresh handle.
        if (bucket != null) {
            try {
                bucket.close();
            } catch (Exception e) {
                log.debug("Error closing bucket", e);
            }
            bucket = null;
        }
    }

    /**
     * Returns the cached count when present for a call without a filter; a filtered count is read
     * each time and not kept. refreshObject clears the cache.
     */
    @Override
    public long countData(@NotNull DBCExecutionSource source, @NotNull DBCSession session, @Nullable DBDDataFilter dataFilter, long flags) throws DBCException
    {
        // Only unfiltered calls use the cache, and a cached -1 from an unreadable count is
        // returned as is.
        if (docCount != null && dataFilter == null) {
            return docCount;
        }

        DBRProgressMonitor monitor = session.getProgressMonitor();
        monitor.beginTask("Read documents from bucket", 1);
        String task = "Open bucket '" + getName() + "'";

        monitor.subTask(task);
        try {
            monitor.subTask("Select documents");
            StringBuilder sql = new StringBuilder();
            // Only a WHERE clause can follow, with no order or limit, since a single row is
            // expected. For bucket orders with no filter, the query is SELECT COUNT(*) FROM
            // `orders`.
            sql.append("SELECT COUNT(*) FROM `").append(getName()).append("`");
            SQLUtils.appendQueryConditions(dataSource, sql, null, dataFilter);

            try (CouchbaseQueryStatementN1 statement = new CouchbaseQueryStatementN1((CouchbaseSession) session, this, sql.toString())) {
                boolean hasResults = statement.executeStatement();
                if (hasResults) {
                    new DBFetchProgress(session.getProgressMonitor());
                    try (CouchbaseResultSetN1 resultSetN1 = statement.openResultSet()) {
                        if (resultSetN1.nextRow()) {
                            // The count can arrive as a plain value or wrapped in a document. In
                            // the wrapped case it sits under $1, the name N1QL gives an unaliased
                            // result expression.
                            Object countValue = resultSetN1.getAttributeValue(0);
                            if (countValue instanceof CouchbaseDocument) {
                                countValue = ((CouchbaseDocument) countValue).getAttributeValue("$1");
                            }
                            // A non-numeric value, like an empty result below, is recorded as -1
                            // rather than thrown.
                            if (countValue instanceof Number) {
                                docCount = ((Number)countValue).longValue();
                            } else {
                                log.debug("Unsupported count value: " + countValue);
                                docCount = -1L;
                            }

                        } else {
                            log.debug("Can't retrieve document count");
                            docCount = -1L;
                        }
                    }
                }
            }
        } finally {
            monitor.done();
        }
        // A filtered count is read out first and then dropped from the field. The caller gets its
        // own count, and the next unfiltered call queries the server again.
        long count = docCount;
        if (dataFilter != null) {
            docCount = null;
        }
        return count;
    }
}
