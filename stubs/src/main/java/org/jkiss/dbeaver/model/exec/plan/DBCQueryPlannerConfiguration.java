// Stand-in for the host platform: the options of one plan request.
package org.jkiss.dbeaver.model.exec.plan;

public class DBCQueryPlannerConfiguration {
}
