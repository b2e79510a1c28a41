// Stand-in for the host platform: explains queries of a data source.
package org.jkiss.dbeaver.model.exec.plan;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBCQueryPlanner {

    DBPDataSource getDataSource();

    DBCPlan planQueryExecution(DBCSession session, String query, DBCQueryPlannerConfiguration configuration) throws DBException;

    DBCPlanStyle getPlanStyle();
}
