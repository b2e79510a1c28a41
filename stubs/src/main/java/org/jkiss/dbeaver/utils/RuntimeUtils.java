// Stand-in for the host platform: facts of the running system; jobs run one after the other.
package org.jkiss.dbeaver.utils;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

public final class RuntimeUtils {

    private RuntimeUtils() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public interface ItemJob<T> {
        void run(DBRProgressMonitor monitor, T item) throws DBException;
    }

    /** Runs a job for each item, one after the other. */
    public static <T> void executeJobsForEach(List<T> items, ItemJob<T> job) throws DBException {
        for (T item : items) {
            job.run(new VoidProgressMonitor(), item);
        }
    }
}
