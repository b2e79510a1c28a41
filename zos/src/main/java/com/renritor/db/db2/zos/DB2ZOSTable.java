/*
 * Extends a generic table with DB2 z/OS catalog attributes, each read once from the result-set row
 * the table is built from. Every attribute is exposed as a read-only, viewable property, numbered
 * 3 to 13 for display order.
 */
package com.renritor.db.db2.zos;

import java.sql.Timestamp;

import org.jkiss.dbeaver.ext.db2.model.dict.DB2TableStatus;
import org.jkiss.dbeaver.ext.db2.model.dict.DB2TableType;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.utils.CommonUtils;

public class DB2ZOSTable extends GenericTable {

    /**
     * Catalog values copied at construction and never changed afterwards.
     */
    private DB2TableStatus tableStatus;
    private DB2TableType type;
    private Timestamp statsTime;
    private String dataCapture;
    private String checkFlag;
    private String createdBy;
    private String location;
    private Timestamp createDTS;
    private int colCount;
    private int obid;
    private int dbid;

    /**
     * The base class reads its own columns first. Each extra column is then fetched by name
     * through the JDBCUtils safe getters.
     */
    public DB2ZOSTable(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        super(container, tableName, tableType, dbResult);
        this.dbid = JDBCUtils.safeGetInt(dbResult, "DBID");
        this.obid = JDBCUtils.safeGetInt(dbResult, "OBID");
        this.colCount = JDBCUtils.safeGetInt(dbResult, "COLCOUNT");
        // The status and type strings are turned into enum constants with CommonUtils.valueOf.
        this.tableStatus = CommonUtils.valueOf(DB2TableStatus.class, JDBCUtils.safeGetString(dbResult, "TABLESTATUS"));
        this.type = CommonUtils.valueOf(DB2TableType.class, JDBCUtils.safeGetString(dbResult, "TYPE"));
        this.statsTime = JDBCUtils.safeGetTimestamp(dbResult, "STATSTIME");
        this.checkFlag = JDBCUtils.safeGetString(dbResult, "CHECKFLAG");
        this.dataCapture = JDBCUtils.safeGetString(dbResult, "DATACAPTURE");
        this.createdBy = JDBCUtils.safeGetString(dbResult, "CREATEDBY");
        this.location = JDBCUtils.safeGetString(dbResult, "LOCATION");
        this.createDTS = JDBCUtils.safeGetTimestamp(dbResult, "CREATEDTS");
    }

    /**
     * The order values 3 to 13 fix where these properties appear after the base table's own
     * properties.
     */
    @Property(viewable = true, editable = false, order = 3)
    public DB2TableStatus getTableStatus() {
        return tableStatus;
    }

    @Property(viewable = true, editable = false, order = 4)
    public DB2TableType getType() {
        return type;
    }

    @Property(viewable = true, editable = false, order = 5)
    public Timestamp getStatsTime() {
        return statsTime;
    }

    @Property(viewable = true, editable = false, order = 6)
    public String getDataCapture() {
        return dataCapture;
    }

    @Property(viewable = true, editable = false, order = 7)
    public String getCheckFlag() {
        return checkFlag;
    }

    @Property(viewable = true, editable = false, order = 8)
    public String getCreatedBy() {
        return createdBy;
    }

    @Property(viewable = true, editable = false, order = 9)
    public String getLocation() {
        return location;
    }

    @Property(viewable = true, editable = false, order = 10)
    public Timestamp getCreateDTS() {
        return createDTS;
    }

    @Property(viewable = true, editable = false, order = 11)
    public int getColCount() {
        return colCount;
    }

    @Property(viewable = true, editable = false, order = 12)
    public int getObid() {
        return obid;
    }

    @Property(viewable = true, editable = false, order = 13)
    public int getDbid() {
        return dbid;
    }
}
