// Stand-in for the host platform: one column of a JDBC result set (0-based position).
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class JDBCColumnMetaData implements DBSTypedObject {

    private final int ordinalPosition;
    private final String label;
    private final String typeName;
    private final int typeID;

    public JDBCColumnMetaData(JDBCResultSetMetaDataImpl resultSet, int ordinalPosition) throws SQLException {
        this.ordinalPosition = ordinalPosition;
        this.label = resultSet.original.getColumnLabel(ordinalPosition + 1);
        this.typeName = resultSet.original.getColumnTypeName(ordinalPosition + 1);
        this.typeID = resultSet.original.getColumnType(ordinalPosition + 1);
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getTypeID() {
        return typeID;
    }

    @Override
    public DBPDataKind getDataKind() {
        return JDBCDataSource.getDataKind(typeName, getTypeID());
    }
}
