// Stand-in for the host platform: walks the node tree of a saved plan, letting the planner make
// each node with its parent.
package org.jkiss.dbeaver.model.impl.plan;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jkiss.dbeaver.model.DBPDataSource;

public class ExecutionPlanDeserializer<N> {

    public interface NodeCreator<N> {
        N createNode(DBPDataSource dataSource, JsonObject nodeJson, N parent);
    }

    /** The root nodes; each nested node is made after its parent. */
    public List<N> loadRoot(DBPDataSource dataSource, JsonObject planJson, NodeCreator<N> creator) {
        return loadNodes(dataSource, planJson, null, creator);
    }

    private List<N> loadNodes(DBPDataSource dataSource, JsonObject json, N parent, NodeCreator<N> creator) {
        List<N> nodes = new ArrayList<>();
        JsonElement array = json.get(parent == null ? "nodes" : "nested");
        if (array != null) {
            for (JsonElement element : array.getAsJsonArray()) {
                N node = creator.createNode(dataSource, element.getAsJsonObject(), parent);
                loadNodes(dataSource, element.getAsJsonObject(), node, creator);
                nodes.add(node);
            }
        }
        return nodes;
    }
}
