// Stand-in for the host platform: a PostgreSQL data source; its databases come from pg_database.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class PostgreDataSource extends JDBCDataSource {

    private final List<PostgreDatabase> databases = new ArrayList<>();
    private String activeDatabaseName;

    public PostgreDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        super(monitor, container, new PostgreDialect());
    }

    /** The driver's sample URL, or else PostgreSQL's URL form. */
    @Override
    protected String getSampleURL() {
        String sampleURL = super.getSampleURL();
        return CommonUtils.isEmpty(sampleURL) ? "jdbc:postgresql://{host}:{port}/{database}" : sampleURL;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        databases.clear();
        try (JDBCSession session = openSession(monitor, "Read databases");
             JDBCStatement dbStat = session.createStatement();
             JDBCResultSet dbResult = dbStat.executeQuery(
                 "SELECT oid, datname FROM pg_catalog.pg_database WHERE NOT datistemplate ORDER BY datname")) {
            activeDatabaseName = session.getCatalog();
            while (dbResult.next()) {
                databases.add(createDatabaseImpl(monitor, dbResult));
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, ResultSet dbResult) throws DBException {
        return new PostgreDatabase(monitor, this, dbResult);
    }

    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name) throws DBException {
        return new PostgreDatabase(monitor, this, name);
    }

    /**
     * Owner, template, tablespace and encoding go to a constructor that drops them in this stub;
     * the real database keeps them for creating the database.
     */
    public PostgreDatabase createDatabaseImpl(DBRProgressMonitor monitor, String name, PostgreRole owner, String templateName,
                                              PostgreTablespace tablespace, PostgreCharset encoding) throws DBException {
        return new PostgreDatabase(monitor, this, name, owner, templateName, tablespace, encoding);
    }

    @Association
    public List<PostgreDatabase> getDatabases() {
        return databases;
    }

    /** The database the connection is open on: the only one whose schemas it can read. */
    public String getActiveDatabaseName() {
        return activeDatabaseName;
    }
}
