/*
 * Presents one entry of the cluster's raw nodes array as a property-sheet object. Each annotated
 * getter reads a single key from the wrapped JSON on every call, so values reflect the JSON
 * captured when the node cache was filled, not live server state. Properties fall into a general
 * group, a Health group and a Statistics group, each sorted by its order attribute. The parent
 * object is the data source's container, not the data source itself.
 */
package com.renritor.db.couchbase.model;

import com.couchbase.client.java.document.json.JsonObject;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class CouchbaseNode implements DBSObject {

    private static final Log log = Log.getLog(CouchbaseNode.class);
    private static final String CAT_HEALTH = "Health";

    private final CouchbaseDataSource dataSource;
    /**
     * Held as the node cache passed it; no getter modifies it.
     */
    private JsonObject nodeDesc;

    public CouchbaseNode(CouchbaseDataSource dataSource, JsonObject nodeDesc) {
        this.dataSource = dataSource;
        this.nodeDesc = nodeDesc;
    }

    @NotNull
    @Override
    public CouchbaseDataSource getDataSource() {
        return dataSource;
    }

    @NotNull
    @Property(viewable = true, editable = true, order = 1)
    public String getName() {
        // The hostname key serves as the object's name.
        return nodeDesc.getString("hostname");
    }

    @Property(viewable = true, editable = true, order = 2)
    public String getStatus() {
        return nodeDesc.getString("status");
    }

    @Property(viewable = true, editable = true, order = 3)
    public String getVersion() {
        return nodeDesc.getString("version");
    }

    @Property(viewable = true, editable = true, order = 4)
    public String getOS() {
        return nodeDesc.getString("os");
    }

    @Property(viewable = true, editable = true, order = 5)
    public String getUptime() {
        return nodeDesc.getString("uptime");
    }

    /**
     * Order 2 here ranks within the Health category, separate from the order-2 status property in
     * the general group.
     */
    @Property(viewable = true, editable = true, order = 2, category = CAT_HEALTH)
    public Integer getCpuCount() {
        return nodeDesc.getInt("cpuCount");
    }

    @Property(viewable = true, editable = true, order = 20, category = CAT_HEALTH)
    public Number getMemoryFree() {
        // Memory figures are read as longs and exposed as Number, passing the JSON values through
        // without unit conversion.
        return nodeDesc.getLong("memoryFree");
    }

    @Property(viewable = true, editable = true, order = 21, category = CAT_HEALTH)
    public Number getMemoryTotal() {
        return nodeDesc.getLong("memoryTotal");
    }

    @Property(viewable = true, editable = true, order = 22, category = CAT_HEALTH)
    public Number getMcdMemoryAllocated() {
        return nodeDesc.getLong("mcdMemoryAllocated");
    }

    @Property(viewable = true, editable = true, order = 23, category = CAT_HEALTH)
    public Number getMcdMemoryReserved() {
        return nodeDesc.getLong("mcdMemoryReserved");
    }

    @Property(viewable = true, editable = true, order = 51, category = "Statistics")
    public JsonObject getSystemStats() {
        // Nested statistics objects are returned whole as JSON, not split into separate
        // properties.
        return nodeDesc.getObject("systemStats");
    }

    @Property(viewable = true, editable = true, order = 52, category = "Statistics")
    public JsonObject getInterestingStats() {
        return nodeDesc.getObject("interestingStats");
    }

    @Property(viewable = true, editable = true, order = 53, category = "Statistics")
    public JsonObject getPorts() {
        return nodeDesc.getObject("ports");
    }

    @Property(viewable = true, editable = true, order = 54, category = "Statistics")
    public Number getClusterCompatibility() {
        // Read as a long like the memory figures, although it is listed under Statistics.
        return nodeDesc.getLong("clusterCompatibility");
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource.getContainer();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
