// Stand-in for the host platform: counts the rows fetched while a monitor runs.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCStatistics;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class DBFetchProgress {

    private final DBRProgressMonitor monitor;
    private long rowCount;

    public DBFetchProgress(DBRProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * This only counts rows, while the real class also reports progress to the monitor.
     */
    public void monitorRowFetch() {
        rowCount++;
    }

    public void dumpStatistics(DBCStatistics statistics) {
        statistics.setRowsFetched(rowCount);
    }
}
