// Stand-in for the host platform: base of the plans that planners make.
package org.jkiss.dbeaver.model.impl.plan;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanSourceFormat;

public abstract class AbstractExecutionPlan implements DBCPlan {

    public abstract DBCPlanSourceFormat getPlanSourceDataFormat();

    public abstract Object getPlanSourceData();

    /** A feature of the plan by name; none is known here. */
    public Object getPlanFeature(String name) {
        return null;
    }

    /** Makes the plan in the session, for plans that their planner does not fill. */
    public void explain(DBCSession session) throws DBCException {
    }
}
