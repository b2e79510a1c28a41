// Stand-in for the host platform: a table or view.
package org.jkiss.dbeaver.model.struct;

public interface DBSTable extends DBSEntity {

    boolean isView();
}
