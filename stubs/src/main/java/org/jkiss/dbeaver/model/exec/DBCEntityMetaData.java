// Stand-in for the host platform: the table (or bucket) a result set's columns come from.
package org.jkiss.dbeaver.model.exec;

import java.util.List;

public interface DBCEntityMetaData {

    String getCatalogName();

    String getSchemaName();

    String getEntityName();

    List<? extends DBCAttributeMetaData> getAttributes();
}
