// Stand-in for the host platform: runs a job for each item, one after the other.
package org.jkiss.dbeaver.utils;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public final class RuntimeUtils {

    public interface ItemJob<T> {
        void run(DBRProgressMonitor monitor, T item) throws DBException;
    }

    private RuntimeUtils() {
    }

    public static <T> void executeJobsForEach(List<T> items, ItemJob<T> job) throws DBException {
        for (T item : items) {
            job.run(new VoidProgressMonitor(), item);
        }
    }
}
