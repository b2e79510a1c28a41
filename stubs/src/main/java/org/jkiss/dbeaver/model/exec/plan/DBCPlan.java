// Stand-in for the host platform: a query's execution plan.
package org.jkiss.dbeaver.model.exec.plan;

import java.util.List;
import java.util.Map;

public interface DBCPlan {

    String getQueryString();

    String getPlanQueryString();

    List<? extends DBCPlanNode> getPlanNodes(Map<String, Object> options);
}
