// Stand-in for the host platform: a result set's columns, each read from the driver's metadata.
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSetMetaData;

public class JDBCResultSetMetaDataImpl implements JDBCResultSetMetaData {

    /** The driver's own metadata. */
    protected final ResultSetMetaData original;
    private final List<JDBCColumnMetaData> columns = new ArrayList<>();

    public JDBCResultSetMetaDataImpl(JDBCResultSet resultSet) throws SQLException {
        original = resultSet.getMetaData();
        for (int i = 0; i < original.getColumnCount(); i++) {
            columns.add(createColumnMetaDataImpl(i));
        }
    }

    /** The column at the 0-based position. */
    protected JDBCColumnMetaData createColumnMetaDataImpl(int ordinalPosition) throws SQLException {
        return new JDBCColumnMetaData(this, ordinalPosition);
    }

    @Override
    public List<JDBCColumnMetaData> getAttributes() {
        return columns;
    }
}
