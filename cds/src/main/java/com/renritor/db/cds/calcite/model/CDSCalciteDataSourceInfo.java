/*
 * Supplies data source info for the Calcite data source by passing the driver and JDBC metadata
 * unchanged to the generic implementation.
 */
package com.renritor.db.cds.calcite.model;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;

public class CDSCalciteDataSourceInfo extends GenericDataSourceInfo {
    
    public CDSCalciteDataSourceInfo(
        DBPDriver driver, 
        JDBCDatabaseMetaData metaData
    ) {
        super(driver, metaData);
    }

}
