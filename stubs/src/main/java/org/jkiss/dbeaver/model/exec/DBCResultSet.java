// Stand-in for the host platform: the rows a statement gives.
package org.jkiss.dbeaver.model.exec;

public interface DBCResultSet extends AutoCloseable {

    DBCSession getSession();

    Object getAttributeValue(int index) throws DBCException;

    Object getAttributeValue(String name) throws DBCException;

    boolean nextRow() throws DBCException;

    boolean moveTo(int position) throws DBCException;

    DBCResultSetMetaData getMeta() throws DBCException;

    String getResultSetName() throws DBCException;

    Object getFeature(String name);

    @Override
    void close();
}
