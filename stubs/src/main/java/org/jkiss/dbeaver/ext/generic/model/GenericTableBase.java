// Stand-in for the host platform: a table or view of a generic container; its columns and
// constraints are read through the data source's meta model.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPScriptObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCWrapper;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSTable;

public abstract class GenericTableBase implements DBSTable, DBPScriptObject {

    private final GenericStructContainer container;
    private final String name;
    private final String tableType;
    private List<GenericTableColumn> columns;
    private List<GenericUniqueKey> constraints;
    private List<GenericTableForeignKey> foreignKeys;

    /**
     * This stub ignores dbResult. DBeaver's GenericTableBase takes from it whether the table is
     * persisted (a null result marks a new table) and reads the table's remarks as its
     * description. Here, isPersisted always gives true and getDescription always gives null.
     */
    protected GenericTableBase(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        this.container = container;
        this.name = name;
        this.tableType = tableType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Property(viewable = true, order = 2)
    public String getTableType() {
        return tableType;
    }

    @Override
    public boolean isView() {
        return tableType != null && tableType.contains("VIEW");
    }

    @Override
    public DBSEntityType getEntityType() {
        return isView() ? DBSEntityType.VIEW : DBSEntityType.TABLE;
    }

    public GenericStructContainer getContainer() {
        return container;
    }

    public GenericSchema getSchema() {
        return container.getSchema();
    }

    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(), container, this);
    }

    @Association
    public List<? extends GenericTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        if (columns == null) {
            GenericMetaModel metaModel = getDataSource().getMetaModel();
            List<GenericTableColumn> result = new ArrayList<>();
            read(monitor, session -> metaModel.prepareTableColumnLoadStatement(session, container, this),
                metaData -> metaData.getColumns(null, container.getName(), name, "%"),
                (session, row, fromCatalog) -> result.add(metaModel.fetchTableColumn(session, container, this, row)));
            columns = result;
        }
        return columns;
    }

    public GenericTableColumn getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        return getAttributes(monitor).stream().filter(column -> column.getName().equals(attributeName)).findFirst().orElse(null);
    }

    /** Forgets the columns read; they are read again when next asked for. */
    void clearColumns() {
        columns = null;
    }

    /** Primary, unique and check constraints. */
    @Association
    public List<GenericUniqueKey> getConstraints(DBRProgressMonitor monitor) throws DBException {
        if (constraints == null) {
            GenericMetaModel metaModel = getDataSource().getMetaModel();
            List<GenericUniqueKey> result = new ArrayList<>();
            read(monitor, session -> metaModel.prepareUniqueConstraintsLoadStatement(session, container, this),
                metaData -> metaData.getPrimaryKeys(null, container.getName(), name),
                (session, row, fromCatalog) -> {
                    String keyName = JDBCUtils.safeGetString(row, metaModel.getCatalogColumnName("PK_NAME"));
                    if (result.stream().noneMatch(key -> key.getName().equals(keyName))) {
                        result.add(new GenericUniqueKey(this, keyName,
                            fromCatalog ? metaModel.getUniqueConstraintType(row) : DBSEntityConstraintType.PRIMARY_KEY));
                    }
                });
            constraints = result;
        }
        return constraints;
    }

    @Association
    public List<GenericTableForeignKey> getAssociations(DBRProgressMonitor monitor) throws DBException {
        if (foreignKeys == null) {
            GenericMetaModel metaModel = getDataSource().getMetaModel();
            List<GenericTableForeignKey> result = new ArrayList<>();
            read(monitor, session -> metaModel.prepareForeignKeysLoadStatement(session, container, this),
                metaData -> metaData.getImportedKeys(null, container.getName(), name),
                (session, row, fromCatalog) -> {
                    String keyName = JDBCUtils.safeGetString(row, metaModel.getCatalogColumnName("FK_NAME"));
                    if (result.stream().noneMatch(key -> key.getName().equals(keyName))) {
                        result.add(new GenericTableForeignKey(this, keyName));
                    }
                });
            foreignKeys = result;
        }
        return foreignKeys;
    }

    private interface CatalogQuery {
        JDBCStatement prepare(JDBCSession session) throws SQLException, DBException;
    }

    private interface MetaDataQuery {
        ResultSet read(DatabaseMetaData metaData) throws SQLException;
    }

    private interface RowReader {
        void read(JDBCSession session, JDBCResultSet row, boolean fromCatalog) throws SQLException, DBException;
    }

    /** Reads the rows of the meta model's catalog query, or of DatabaseMetaData where it has none. */
    private void read(DBRProgressMonitor monitor, CatalogQuery catalogQuery, MetaDataQuery metaDataQuery, RowReader reader) throws DBException {
        try (JDBCSession session = getDataSource().openSession(monitor, "Read " + name);
             JDBCStatement dbStat = catalogQuery.prepare(session);
             ResultSet dbResult = dbStat instanceof JDBCPreparedStatement prepared ? prepared.executeQuery()
                 : metaDataQuery.read(session.getMetaData())) {
            JDBCResultSet row = JDBCWrapper.wrap(JDBCResultSet.class, dbResult);
            while (dbResult.next()) {
                reader.read(session, row, dbStat != null);
            }
        } catch (SQLException e) {
            throw new DBException(e.getMessage(), e);
        }
    }

    @Override
    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return getDataSource().getMetaModel().getTableDDL(monitor, this, options);
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
