// Stand-in for the host platform: a data source that names its data types.
package org.jkiss.dbeaver.model;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public interface DBPDataTypeProvider {

    DBPDataKind resolveDataKind(String typeName, int valueType);

    DBSDataType resolveDataType(DBRProgressMonitor monitor, String typeFullName) throws DBException;

    List<DBSDataType> getLocalDataTypes();

    DBSDataType getLocalDataType(String typeName);

    String getDefaultDataTypeName(DBPDataKind dataKind);
}
