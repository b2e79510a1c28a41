// Stand-in for the host platform: the form of a plan's source data.
package org.jkiss.dbeaver.model.exec.plan;

public enum DBCPlanSourceFormat {
    TEXT,
    JSON
}
