// Stand-in for the host platform: times and row counts of one execution.
package org.jkiss.dbeaver.model.exec;

public class DBCStatistics {

    private long executeTime;
    private long rowsFetched;

    public void addExecuteTime(long time) {
        executeTime += time;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public long getRowsFetched() {
        return rowsFetched;
    }

    public void setRowsFetched(long rowsFetched) {
        this.rowsFetched = rowsFetched;
    }
}
