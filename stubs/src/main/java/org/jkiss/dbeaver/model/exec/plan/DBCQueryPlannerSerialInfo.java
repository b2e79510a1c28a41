// Stand-in for the host platform: what a planner adds to its saved plans.
package org.jkiss.dbeaver.model.exec.plan;

import com.google.gson.JsonObject;

public interface DBCQueryPlannerSerialInfo {

    String version();

    void addNodeProperties(DBCPlanNode node, JsonObject nodeJson);
}
