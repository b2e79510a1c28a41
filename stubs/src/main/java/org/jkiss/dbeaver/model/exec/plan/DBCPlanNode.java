// Stand-in for the host platform: one node of a plan tree.
package org.jkiss.dbeaver.model.exec.plan;

import java.util.Collection;

public interface DBCPlanNode {

    String getNodeName();

    String getNodeType();

    DBCPlanNode getParent();

    Collection<? extends DBCPlanNode> getNested();

    default DBCPlanNodeKind getNodeKind() {
        return DBCPlanNodeKind.DEFAULT;
    }
}
