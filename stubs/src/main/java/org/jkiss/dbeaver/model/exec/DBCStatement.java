// Stand-in for the host platform: a statement of a session.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCStatement extends AutoCloseable {

    DBCSession getSession();

    String getQueryString();

    boolean executeStatement() throws DBCException;

    void addToBatch() throws DBCException;

    int[] executeStatementBatch() throws DBCException;

    DBCResultSet openResultSet() throws DBCException;

    DBCResultSet openGeneratedKeysResultSet() throws DBCException;

    long getUpdateRowCount() throws DBCException;

    boolean nextResults() throws DBCException;

    void setLimit(long offset, long limit) throws DBCException;

    Throwable[] getStatementWarnings() throws DBCException;

    void setStatementTimeout(int timeout) throws DBCException;

    void setResultsFetchSize(int fetchSize) throws DBCException;

    void cancelBlock(DBRProgressMonitor monitor, Thread blockThread) throws DBException;

    @Override
    void close();
}
