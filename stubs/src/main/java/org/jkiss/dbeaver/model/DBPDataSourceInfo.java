// Stand-in for the host platform: what an open data source reports of its server and driver.
package org.jkiss.dbeaver.model;

public interface DBPDataSourceInfo {

    String getDriverName();
}
