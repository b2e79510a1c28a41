/*
 * Database model object whose constructors pass their arguments unchanged to PostgreDatabase and
 * whose two schema factory overloads return EDBSchema instances in place of plain PostgreSchema
 * ones. The class adds no fields, so all state lives in the parent.
 */
package com.renritor.db.edb.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreCharset;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDataSource;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreDatabase;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreRole;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreSchema;
import org.jkiss.dbeaver.ext.postgresql.model.PostgreTablespace;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
* EnterpriseDB database
*/
public class EDBDatabase extends PostgreDatabase
{

    /**
     * Builds the database from a query result row, leaving all column handling to the parent
     * constructor.
     */
    public EDBDatabase(DBRProgressMonitor monitor, PostgreDataSource datasource, ResultSet dbResult) throws DBException {
        super(monitor, datasource, dbResult);
    }

    public EDBDatabase(DBRProgressMonitor monitor, PostgreDataSource datasource, String name) throws DBException {
        super(monitor, datasource, name);
    }

    /**
     * Used when defining a new database from explicit owner, template, tablespace and encoding
     * values.
     */
    public EDBDatabase(DBRProgressMonitor monitor, PostgreDataSource datasource, String name, PostgreRole owner, String templateName, PostgreTablespace tablespace, PostgreCharset encoding) throws DBException {
        super(monitor, datasource, name, owner, templateName, tablespace, encoding);
    }

    /**
     * Declared as PostgreSchema so callers typed against the parent accept it, while the object is
     * an EDBSchema built from a result row; any SQLException from that constructor propagates.
     */
    public PostgreSchema createSchemaImpl(
          PostgreDatabase database,
          String name,
          JDBCResultSet dbResult)
        throws SQLException {

        return new EDBSchema(database, name, dbResult);
    }

    /**
     * Builds a schema from a name and owner without a result row.
     */
    public PostgreSchema createSchemaImpl(
          PostgreDatabase database,
          String name,
          PostgreRole owner) {

        return new EDBSchema(database, name, owner);
    }

}
