// Stand-in for the host platform: a plan node with cost figures.
package org.jkiss.dbeaver.model.exec.plan;

public interface DBCPlanCostNode {

    Number getNodeCost();

    Number getNodeRowCount();

    Number getNodePercent();

    Number getNodeDuration();
}
