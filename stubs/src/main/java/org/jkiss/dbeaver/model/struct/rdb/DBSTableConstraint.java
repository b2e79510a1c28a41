// Stand-in for the host platform: a constraint or index of a table.
package org.jkiss.dbeaver.model.struct.rdb;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableConstraint extends DBSEntityConstraint {

    String getFullyQualifiedName(DBPEvaluationContext context);

    List<? extends DBSEntityAttributeRef> getAttributeReferences(DBRProgressMonitor monitor) throws DBException;
}
