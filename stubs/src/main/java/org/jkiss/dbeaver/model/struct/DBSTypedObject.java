// Stand-in for the host platform: something with a data type, such as a column.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {

    DBPDataKind getDataKind();
}
