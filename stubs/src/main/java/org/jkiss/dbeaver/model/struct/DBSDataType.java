// Stand-in for the host platform: a data type of a database.
package org.jkiss.dbeaver.model.struct;

public interface DBSDataType extends DBSObject, DBSTypedObject {
}
