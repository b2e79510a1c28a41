/*
 * Models one step of a Vertica plan: it keeps the step's raw JSON map and reads a few typed values
 * from it for the plan columns. The parent-first constructor builds a whole subtree from parsed
 * EXPLAIN output by recursing into the INPUT, Outer and Inner objects. The map-first constructor
 * builds a single node while a saved plan loads and adds that node to its parent. The @Property
 * getters feed the fixed columns. getProperties and getPropertyValue list every raw key of the map
 * as a "Details" entry, and the set and reset methods do nothing.
 */
package com.renritor.db.vertica.model.plan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanCostNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.impl.PropertyDescriptor;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlanNode;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.preferences.DBPPropertyDescriptor;
import org.jkiss.dbeaver.model.preferences.DBPPropertySource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class VerticaPlanNode extends AbstractExecutionPlanNode implements DBCPlanCostNode, DBPPropertySource {
    private VerticaPlanNode parentNode;
    private Map<String, Object> attributes;
    /**
     * Children are kept in INPUT, Outer, Inner order for a parsed plan, or in load order for a
     * saved one.
     */
    private List<VerticaPlanNode> nested = new ArrayList<>();
    private int pathId;
    private String pathName;
    private Double cost;
    private long rows;
    private long outRowSize;
    private String executeNode;
    private String table;

    VerticaPlanNode(VerticaPlanNode parentNode, Map<String, Object> data) {
        this.parentNode = parentNode;
        this.attributes = data;
        readAttributes(data);

        // Each non-empty object becomes a child whose parent is this node, so a join lists its
        // outer side before its inner side. Recursion stops at a node that has none of the three
        // objects.
        Map<String, Object> input = JSONUtils.getObject(data, "INPUT");
        if (!input.isEmpty()) {
            nested.add(new VerticaPlanNode(this, input));
        }
        Map<String, Object> outer = JSONUtils.getObject(data, "Outer");
        if (!outer.isEmpty()) {
            nested.add(new VerticaPlanNode(this, outer));
        }
        Map<String, Object> inner = JSONUtils.getObject(data, "Inner");
        if (!inner.isEmpty()) {
            nested.add(new VerticaPlanNode(this, inner));
        }
    }

    /**
     * Used when loading a saved plan: the node reads its saved attributes and joins its parent's
     * nested list. Its own nested nodes are loaded after it and join it the same way.
     */
    VerticaPlanNode(Map<String, Object> data, VerticaPlanNode parentNode) {
        this.attributes = data;
        this.parentNode = parentNode;
        readAttributes(data);
        if (parentNode != null) {
            parentNode.nested.add(this);
        }
    }

    /**
     * ROWS and OutRowSz(B) fall back to 0 through the default argument. The other fields take
     * whatever the JSONUtils getters return for a missing key.
     */
    private void readAttributes(Map<String, Object> data) {
        this.pathId = JSONUtils.getInteger(data, "PATH_ID");
        this.pathName = JSONUtils.getString(data, "PATH_NAME");
        this.cost = JSONUtils.getDouble(data, "COST");
        this.rows = JSONUtils.getLong(data, "ROWS", 0);
        this.outRowSize = JSONUtils.getLong(data, "OutRowSz(B)", 0);
        this.executeNode = JSONUtils.getString(data, "EXECUTE_NODE");
        this.table = JSONUtils.getString(data, "TABLE");
    }

    @Property(viewable = true, order = 1)
    public String getPathName() {
        return pathName;
    }

    @Property(viewable = true, order = 2)
    @Override
    public Number getNodeCost() {
        return cost;
    }

    @Property(viewable = true, order = 3)
    @Override
    public Number getNodeRowCount() {
        // The primitive long is boxed to a Long here, so a node without ROWS reports 0 rather than
        // null.
        return rows;
    }

    @Property(viewable = true, order = 4)
    public long getOutRowSize() {
        return outRowSize;
    }

    @Property(viewable = true, order = 5)
    public String getExecuteNode() {
        return executeNode;
    }

    @Property(viewable = true, order = 6)
    public String getTable() {
        return table;
    }

    @Override
    public Number getNodePercent() {
        // The plan output gives no percentage or duration, so both of these return null.
        return null;
    }

    @Override
    public Number getNodeDuration() {
        return null;
    }

    @Override
    public String getNodeName()
    {
        // Built from the path id, so PATH_ID 3 gives "Node_3".
        return "Node_" + CommonUtils.toString(pathId);
    }

    @Override
    public String getNodeType()
    {
        // The type is the same PATH_NAME value that the first column shows.
        return pathName;
    }

    @Override
    public DBCPlanNode getParent()
    {
        return parentNode;
    }

    @Override
    public Collection<? extends DBCPlanNode> getNested()
    {
        return nested;
    }

    /**
     * Read by VerticaQueryPlanner when it saves a plan, so every raw key is written out, not only
     * the typed fields.
     */
    Map<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public Object getEditableValue() {
        return this;
    }

    @Override
    public DBPPropertyDescriptor[] getProperties() {
        // The array is sized to the map, so each key fills exactly one slot, in the map's
        // iteration order. The key serves as both the id and the display name, which lets
        // getPropertyValue look the value up directly.
        DBPPropertyDescriptor[] props = new DBPPropertyDescriptor[attributes.size()];
        int index = 0;
        for (Map.Entry<String, Object> attr : attributes.entrySet()) {
            props[index++] = new PropertyDescriptor("Details",
                attr.getKey(),
                attr.getKey(),
                null,
                String.class,
                false,
                null, null, false);
        }
        return props;
    }

    @Override
    public Object getPropertyValue(DBRProgressMonitor monitor, String id) {
        // Values come straight from the map, so nested JSON objects are returned as maps.
        return attributes.get(id);
    }

    @Override
    public boolean isPropertySet(String id) {
        // No property is ever marked as set or resettable, and the reset and set methods below
        // have empty bodies, so the details view is read-only.
        return false;
    }

    @Override
    public boolean isPropertyResettable(String id) {
        return false;
    }

    @Override
    public void resetPropertyValue(DBRProgressMonitor monitor, String id) {

    }

    @Override
    public void resetPropertyValueToDefault(String id) {

    }

    @Override
    public void setPropertyValue(DBRProgressMonitor monitor, String id, Object value) {

    }

}
