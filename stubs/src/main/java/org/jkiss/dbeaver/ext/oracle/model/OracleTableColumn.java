// Stand-in for the host platform: a column of an Oracle table (a row of ALL_TAB_COLUMNS).
package org.jkiss.dbeaver.ext.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.struct.JDBCTableColumn;

public class OracleTableColumn extends JDBCTableColumn<OracleTable> {

    private String dataType;

    public OracleTableColumn(OracleTable table) {
        super(table, null, false);
    }

    public OracleTableColumn(OracleTable table, ResultSet dbResult) {
        super(table, JDBCUtils.safeGetString(dbResult, "COLUMN_NAME"), true);
        this.dataType = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
    }

    /** The type as written in DDL, such as NUMBER(10) or VARCHAR2(20). */
    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
