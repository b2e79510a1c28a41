// Stand-in for the host platform: how a planner shows its plan.
package org.jkiss.dbeaver.model.exec.plan;

public enum DBCPlanStyle {
    PLAN
}
