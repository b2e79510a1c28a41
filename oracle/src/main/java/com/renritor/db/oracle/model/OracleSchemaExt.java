/*
 * Oracle schema that builds its tables as OracleTableExt and exposes its table list with that
 * element type.
 */
package com.renritor.db.oracle.model;

import java.sql.ResultSet;
import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.ext.oracle.model.OracleSchema;
import org.jkiss.dbeaver.ext.oracle.model.OracleTable;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class OracleSchemaExt extends OracleSchema {

    public OracleSchemaExt(OracleDataSource dataSource, ResultSet dbResult) {
        super(dataSource, dbResult);
    }

    @Override
    public OracleTable createTableImpl(DBRProgressMonitor monitor, OracleSchema owner, JDBCResultSet dbResult) {
        return new OracleTableExt(monitor, owner, dbResult);
    }

    @Override
    public Collection<OracleTableExt> getTables(DBRProgressMonitor monitor) throws DBException {
        // Only the declared element type narrows here. The collection itself is the one the base
        // class returns.
        return super.getTables(monitor);
    }
}
