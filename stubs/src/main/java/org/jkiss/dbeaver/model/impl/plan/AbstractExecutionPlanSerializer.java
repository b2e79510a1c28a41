// Stand-in for the host platform: saves plans as JSON and reads them back. A saved plan holds the
// data source name, the planner's version, the query and the node tree ("nodes", each node's own
// properties and its "nested" nodes).
package org.jkiss.dbeaver.model.impl.plan;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerSerialInfo;

public abstract class AbstractExecutionPlanSerializer {

    public abstract void serialize(Writer planData, DBCPlan plan) throws IOException;

    public abstract DBCPlan deserialize(Reader planData) throws InvocationTargetException;

    protected void serializeJson(Writer planData, DBCPlan plan, String dataSourceName, DBCQueryPlannerSerialInfo info) throws IOException {
        JsonObject root = new JsonObject();
        root.addProperty("datasource", dataSourceName);
        root.addProperty("version", info.version());
        root.addProperty("query", plan.getQueryString());
        root.add("nodes", serializeNodes(plan.getPlanNodes(Map.of()), info));
        new GsonBuilder().setPrettyPrinting().serializeNulls().disableHtmlEscaping().create().toJson(root, planData);
        planData.flush();
    }

    private JsonArray serializeNodes(Collection<? extends DBCPlanNode> nodes, DBCQueryPlannerSerialInfo info) {
        JsonArray array = new JsonArray();
        for (DBCPlanNode node : nodes) {
            JsonObject nodeJson = new JsonObject();
            nodeJson.addProperty("name", node.getNodeName());
            nodeJson.addProperty("type", node.getNodeType());
            info.addNodeProperties(node, nodeJson);
            nodeJson.add("nested", serializeNodes(node.getNested(), info));
            array.add(nodeJson);
        }
        return array;
    }

    protected String getQuery(JsonObject planJson) {
        return planJson.get("query").getAsString();
    }

    /** The node's "attributes": an array of one-key objects, read into one map in their order. */
    protected Map<String, Object> getNodeAttributes(JsonObject nodeJson) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        JsonElement array = nodeJson.get("attributes");
        if (array != null && array.isJsonArray()) {
            for (JsonElement attribute : array.getAsJsonArray()) {
                for (Map.Entry<String, JsonElement> entry : attribute.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    attributes.put(entry.getKey(), value.isJsonNull() ? null
                        : value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? (Object) value.getAsDouble()
                        : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        }
        return attributes;
    }
}
