/*
 * Gives a Calcite data source its query plans. Each call builds a CDSCalciteExecutionPlan for the
 * query text and runs its explain step on the caller's session before returning it.
 */
package com.renritor.db.cds.calcite.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.plan.DBCPlan;
import org.jkiss.dbeaver.model.exec.plan.DBCPlanStyle;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlanner;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlannerConfiguration;

public class CDSCalciteQueryPlanner implements DBCQueryPlanner {
    private final CDSCalciteDataSource dataSource;

    public CDSCalciteQueryPlanner(CDSCalciteDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DBPDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public DBCPlan planQueryExecution(
        @NotNull DBCSession session,
        @NotNull String query,
        @NotNull DBCQueryPlannerConfiguration configuration
    ) throws DBException {
        CDSCalciteExecutionPlan plan = new CDSCalciteExecutionPlan(query);
        // Explaining here means the plan is filled in before it is returned; any DBException from
        // explain reaches the caller.
        plan.explain(session);
        return plan;
    }

    @Override
    public DBCPlanStyle getPlanStyle() {
        // Reports plans as a structured plan rather than plain text.
        return DBCPlanStyle.PLAN;
    }
}
