// Stand-in for the host platform: one row of a result set.
package org.jkiss.dbeaver.model.data;

public interface DBDValueRow {
}
