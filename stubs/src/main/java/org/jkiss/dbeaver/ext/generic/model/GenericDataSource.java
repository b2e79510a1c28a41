// Stand-in for the host platform: a JDBC data source whose schemas come from DatabaseMetaData.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCRemoteInstance;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public class GenericDataSource extends JDBCDataSource implements DBSObjectContainer {

    private final GenericMetaModel metaModel;
    private final List<GenericSchema> schemas = new ArrayList<>();
    private GenericSchema schemaless;
    private final JDBCRemoteInstance defaultInstance = new JDBCRemoteInstance(new GenericExecutionContext(this));

    public GenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel, SQLDialect dialect) throws DBException {
        super(monitor, container, dialect);
        this.metaModel = metaModel;
    }

    public List<JDBCRemoteInstance> getAvailableInstances() {
        return List.of(defaultInstance);
    }

    /** Reads the schemas again (their tables and columns are read anew when asked for). */
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        initialize(monitor);
        return this;
    }

    public GenericMetaModel getMetaModel() {
        return metaModel;
    }

    /** The meta model where it is the query transform provider asked for. */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return adapter == DBCQueryTransformProvider.class && metaModel instanceof DBCQueryTransformProvider ? adapter.cast(metaModel) : super.getAdapter(adapter);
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

    /** The schemas; where the database has none (SQLite), its tables. */
    @Override
    public Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) throws DBException {
        if (schemas.isEmpty() && schemaless == null) {
            schemaless = new GenericSchema(this, null);
        }
        return schemas.isEmpty() ? schemaless.getTables(monitor) : schemas;
    }

    @Override
    public DBSObject getChild(DBRProgressMonitor monitor, String childName) throws DBException {
        return DBUtils.findObject(getChildren(monitor), childName);
    }

    public JDBCRemoteInstance getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public Class<? extends DBSObject> getPrimaryChildType(DBRProgressMonitor monitor) {
        return schemas.isEmpty() ? GenericTableBase.class : GenericSchema.class;
    }

    @Override
    public void cacheStructure(DBRProgressMonitor monitor, int scope) throws DBException {
        getChildren(monitor);
    }

    /** Whether the client application name is passed to the driver. */
    protected boolean isPopulateClientAppName() {
        return true;
    }

    public boolean isDataTypesVisible() {
        return true;
    }

    /** The word the UI uses for objects of a type (such as "table"). */
    public String getObjectTypeTerm(String namespace, String type, boolean plural) {
        return plural ? type + "s" : type;
    }
}
