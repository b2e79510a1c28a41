// Stand-in for the host platform: a data type that the driver reports.
package org.jkiss.dbeaver.model.impl.jdbc.struct;

import java.sql.Types;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class JDBCDataType<OWNER extends DBPDataSource> implements DBSDataType {

    private final OWNER owner;
    private final int valueType;
    private final String name;
    private final String description;

    /**
     * This stub drops the unsigned, searchable, precision and scale arguments; the platform's
     * class keeps them.
     */
    public JDBCDataType(OWNER owner, int valueType, String name, String description, boolean unsigned, boolean searchable,
                        int precision, int minScale, int maxScale) {
        this.owner = owner;
        this.valueType = valueType;
        this.name = name;
        this.description = description;
    }

    @Override
    public DBPDataKind getDataKind() {
        return switch (valueType) {
            case Types.ARRAY -> DBPDataKind.ARRAY;
            case Types.BOOLEAN, Types.BIT -> DBPDataKind.BOOLEAN;
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE,
                 Types.NUMERIC, Types.DECIMAL -> DBPDataKind.NUMERIC;
            // Dates, times and binaries get STRING here; the platform gives each its own kind.
            default -> DBPDataKind.STRING;
        };
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public int getTypeID() {
        return valueType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public DBPDataSource getDataSource() {
        return owner;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
