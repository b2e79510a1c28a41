// Stand-in for the host platform: a piece of work on an open data source.
package org.jkiss.dbeaver.model.exec;

public interface DBCSession extends AutoCloseable {

    DBCExecutionContext getExecutionContext();

    @Override
    void close();
}
