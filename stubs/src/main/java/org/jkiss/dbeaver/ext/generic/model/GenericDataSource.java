// Stand-in for the host platform: a JDBC data source whose schemas come from DatabaseMetaData.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public class GenericDataSource extends JDBCDataSource {

    private final GenericMetaModel metaModel;
    private final List<GenericSchema> schemas = new ArrayList<>();

    public GenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel, SQLDialect dialect) throws DBException {
        super(monitor, container, dialect);
        this.metaModel = metaModel;
    }

    public GenericMetaModel getMetaModel() {
        return metaModel;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        schemas.clear();
        try (JDBCSession session = openSession(monitor, "Read schemas");
             ResultSet dbResult = session.getMetaData().getSchemas()) {
            while (dbResult.next()) {
                schemas.add(metaModel.createSchemaImpl(this, null, dbResult.getString("TABLE_SCHEM")));
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    @Association
    public List<GenericSchema> getSchemas() {
        return schemas;
    }
}
