// Stand-in for the host platform: a package of procedures in a schema.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSPackage extends DBSObject {

    String getFullyQualifiedName(DBPEvaluationContext context);
}
