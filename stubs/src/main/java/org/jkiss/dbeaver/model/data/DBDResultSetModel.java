// Stand-in for the host platform: the rows and columns a result-set viewer shows.
package org.jkiss.dbeaver.model.data;

public interface DBDResultSetModel {
}
