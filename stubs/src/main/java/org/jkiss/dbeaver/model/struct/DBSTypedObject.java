// Stand-in for the host platform: something with a data type.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataKind;

public interface DBSTypedObject {

    String getTypeName();

    int getTypeID();

    DBPDataKind getDataKind();
}
