// Stand-in for the host platform: a named, typed column.
package org.jkiss.dbeaver.model.struct;

public interface DBSAttributeBase extends DBSTypedObject {

    String getName();
}
