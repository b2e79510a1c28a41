/*
 * Wraps one index description read from system:indexes as an INDEX constraint of its bucket. Each
 * getter reads a field of the stored JSON object when called rather than copying values at
 * construction. The index name also serves as the fully qualified name, and no attribute
 * references are provided.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.document.json.JsonArray;
import com.couchbase.client.java.document.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableConstraint;

/**
 * Index
 */
public class CouchbaseBucketIndex implements DBSTableConstraint
{
    private static final Log log = Log.getLog(CouchbaseBucketIndex.class);

    private static final String CAT_HEALTH = "Health";

    /**
     * The owning bucket supplies both the data source and the parent object.
     */
    private final CouchbaseBucket bucket;
    /**
     * The JSON object found under the indexes key of a system:indexes row.
     */
    private JsonObject indexDesc;

    public CouchbaseBucketIndex(CouchbaseBucket bucket, JsonObject indexDesc)
    {
        this.bucket = bucket;
        this.indexDesc = indexDesc;
    }

    @NotNull
    @Override
    public CouchbaseDataSource getDataSource()
    {
        return bucket.getDataSource();
    }

    @Property(order = 1, editable = true, viewable = true)
    @NotNull
    public String getName()
    {
        return indexDesc.getString("name");
    }

    @Property(order = 2, editable = true, viewable = false)
    public String getIndexID()
    {
        return indexDesc.getString("id");
    }

    @Property(order = 3, editable = true, viewable = true)
    public String getState()
    {
        return indexDesc.getString("state");
    }

    @Property(order = 4, editable = true, viewable = true)
    public String getUsing()
    {
        return indexDesc.getString("using");
    }

    @Property(order = 5, editable = true, viewable = true)
    public String getCondition()
    {
        return indexDesc.getString("condition");
    }

    @Property(order = 6, editable = true, viewable = true)
    public List<String> getKeys()
    {
        // A missing index_key array yields an empty list. Otherwise each element is read as a
        // string in order, so the keys [`type`, `city`] give a two-element list.
        JsonArray indexKey = indexDesc.getArray("index_key");
        List<String> result = new ArrayList<>();
        if (indexKey != null) {
            for (int i = 0; i < indexKey.size(); i++) {
                result.add(indexKey.getString(i));
            }
            return result;
        }
        return result;
    }

    @Nullable
    @Override
    public String getDescription()
    {
        return null;
    }

    @NotNull
    @Override
    public CouchbaseBucket getParentObject()
    {
        return bucket;
    }

    @NotNull
    @Override
    public DBSEntityConstraintType getConstraintType()
    {
        return DBSEntityConstraintType.INDEX;
    }

    @Override
    public boolean isPersisted()
    {
        // Reported as persisted because the index cache builds these objects from indexes the
        // server already lists.
        return true;
    }

    @NotNull
    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context)
    {
        // No bucket or namespace prefix is added, so the plain index name is returned as the
        // qualified name.
        return getName();
    }

    @Nullable
    @Override
    public List<? extends DBSEntityAttributeRef> getAttributeReferences(DBRProgressMonitor monitor) throws DBException {
        // Returns null rather than an empty list, so callers must handle a missing reference list.
        return null;
    }


}
