// Stand-in for the host platform: base of plan nodes.
package org.jkiss.dbeaver.model.impl.plan;

import org.jkiss.dbeaver.model.exec.plan.DBCPlanNode;

public abstract class AbstractExecutionPlanNode implements DBCPlanNode {
}
