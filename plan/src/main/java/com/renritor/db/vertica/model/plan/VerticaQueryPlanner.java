/*
 * Links a Vertica data source to the plan tooling: it builds a fresh plan for each query and saves
 * and loads plans as JSON. serialize hands each node's raw attributes to the base serializer as an
 * "attributes" array. deserialize reads the query back, then rebuilds the nodes one at a time
 * through ExecutionPlanDeserializer and VerticaPlanNode's loading constructor. A loaded plan holds
 * its nodes but no plan text.
 */
package com.renritor.db.vertica.model.plan;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.vertica.model.VerticaDataSource;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanStyle;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlanner;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerConfiguration;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerSerialInfo;
import org.jkiss.dbeaver.model.impl.plan.AbstractExecutionPlanSerializer;
import org.jkiss.dbeaver.model.impl.plan.ExecutionPlanDeserializer;

public class VerticaQueryPlanner extends AbstractExecutionPlanSerializer implements DBCQueryPlanner {
    private final VerticaDataSource dataSource;

    public VerticaQueryPlanner(VerticaDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DBCPlan planQueryExecution(DBCSession session, String query, DBCQueryPlannerConfiguration configuration) throws DBException {
        // A new plan is made for each call, and any error from explain passes straight out to the
        // caller.
        VerticaExecutionPlan plan = new VerticaExecutionPlan(query);
        plan.explain(session);
        return plan;
    }

    @Override
    public DBCPlanStyle getPlanStyle() {
        return DBCPlanStyle.PLAN;
    }

    @Override
    public void serialize(Writer planData, DBCPlan plan) throws IOException {
        // The driver name from the data source info is written together with the version tag
        // "json".
        serializeJson(planData, plan, dataSource.getInfo().getDriverName(), new DBCQueryPlannerSerialInfo() {
            @Override
            public String version() {
                return "json";
            }

            @Override
            public void addNodeProperties(DBCPlanNode node, JsonObject nodeJson) {
                // Each attribute becomes its own single-key object in the array, so the key TABLE
                // with the value t1 gives {"TABLE":"t1"}.
                JsonArray attributes = new JsonArray();
                // A node of any other class still gets an "attributes" entry, but the array is
                // empty.
                if (node instanceof VerticaPlanNode) {
                    for (Map.Entry<String, Object> element : ((VerticaPlanNode) node).getAttributes().entrySet()) {
                        JsonObject attr = new JsonObject();
                        Object value = element.getValue();
                        // Only Double values stay numeric and a null stays null. Any other value,
                        // including nested maps and other number types, is stored as its toString
                        // text, so a reloaded plan sees those as strings.
                        if (value instanceof Double) {
                            attr.add(element.getKey(), new JsonPrimitive((Double) value));
                        } else if (value == null) {
                            attr.add(element.getKey(), JsonNull.INSTANCE);
                        } else {
                            attr.add(element.getKey(), new JsonPrimitive(value.toString()));
                        }
                        attributes.add(attr);
                    }
                }
                nodeJson.add("attributes", attributes);
            }
        });
    }

    @Override
    public DBCPlan deserialize(Reader planData) throws InvocationTargetException {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(planData).getAsJsonObject();
            String query = getQuery(jsonObject);
            ExecutionPlanDeserializer<VerticaPlanNode> loader = new ExecutionPlanDeserializer<>();

            // Nodes are rebuilt with the loading constructor from their stored attributes.
            List<VerticaPlanNode> rootNodes = loader.loadRoot(dataSource, jsonObject,
                (datasource, node, parent) -> new VerticaPlanNode(
                    getNodeAttributes(node),
                    parent));
            return new VerticaExecutionPlan(query, rootNodes);
        } catch (Throwable e) {
            throw new InvocationTargetException(e);
        }
    }
}
