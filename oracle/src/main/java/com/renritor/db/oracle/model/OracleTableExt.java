/*
 * Oracle table subclass whose two constructors pass straight to OracleTable, one taking a schema
 * and name, the other reading a result set row.
 */
package com.renritor.db.oracle.model;

import java.sql.ResultSet;

import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class OracleTableExt extends OracleTable {

    public OracleTableExt(OracleSchema schema, String name) {
        super(schema, name);
    }

    public OracleTableExt(DBRProgressMonitor monitor, OracleSchema schema, ResultSet dbResult) {
        super(monitor, schema, dbResult);
    }

}
