// Stand-in for the host platform: the meta model that the registry binds to a generic driver. It
// makes the model objects and gives the catalog queries; where it gives none, DatabaseMetaData is
// read. Catalog rows are read under the JDBC metadata column names, which a meta model may rename.
package org.jkiss.dbeaver.ext.generic.model.meta;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericSequence;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBStructUtils;

public class GenericMetaModel {

    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new GenericDataSource(monitor, container, this, new GenericSQLDialect());
    }

    public GenericCatalog createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        return new GenericCatalog(dataSource, catalogName);
    }

    public boolean supportsNotNullColumnModifiers(DBSObject object) {
        return true;
    }

    public GenericSchema createSchemaImpl(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) throws DBException {
        // The catalog argument is ignored in this stub, so the schema has no catalog; the host
        // platform's generic meta model makes the schema under the catalog it is given.
        return new GenericSchema(dataSource, schemaName);
    }

    /** The container's procedures; none unless the meta model reads them. */
    public List<? extends GenericProcedure> loadProcedures(DBRProgressMonitor monitor, GenericStructContainer container) throws DBException {
        // Always empty in this stub, unlike the host platform's generic meta model, which reads
        // the procedures and functions from DatabaseMetaData.
        return List.of();
    }

    /** The container's sequences; none unless the meta model reads them. */
    public List<? extends GenericSequence> loadSequences(DBRProgressMonitor monitor, GenericStructContainer container) throws DBException {
        return List.of();
    }

    /** The name of a JDBC metadata column in this database's catalog rows. */
    public String getCatalogColumnName(String jdbcName) {
        return jdbcName;
    }

    public JDBCStatement prepareTableLoadStatement(JDBCSession session, GenericStructContainer owner) throws SQLException {
        return null;
    }

    public GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        return new GenericTable(container, tableName, tableType, dbResult);
    }

    public JDBCStatement prepareTableColumnLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase table) throws SQLException {
        return null;
    }

    public GenericTableColumn fetchTableColumn(JDBCSession session, GenericStructContainer owner, GenericTableBase table, JDBCResultSet dbResult) throws DBException {
        String nullable = JDBCUtils.safeGetString(dbResult, getCatalogColumnName("NULLABLE"));
        long columnSize = JDBCUtils.safeGetLong(dbResult, getCatalogColumnName("COLUMN_SIZE"));
        String scale = JDBCUtils.safeGetString(dbResult, getCatalogColumnName("DECIMAL_DIGITS"));
        // The radix is fixed at 10 in this stub, where the host platform reads it from the row's
        // NUM_PREC_RADIX column.
        return createTableColumnImpl(new VoidProgressMonitor(), dbResult, table,
            JDBCUtils.safeGetString(dbResult, getCatalogColumnName("COLUMN_NAME")),
            JDBCUtils.safeGetString(dbResult, getCatalogColumnName("TYPE_NAME")),
            JDBCUtils.safeGetInt(dbResult, getCatalogColumnName("DATA_TYPE")),
            JDBCUtils.safeGetInt(dbResult, getCatalogColumnName("DATA_TYPE")),
            JDBCUtils.safeGetInt(dbResult, getCatalogColumnName("ORDINAL_POSITION")),
            columnSize, columnSize,
            scale == null ? null : Integer.valueOf(scale.trim()), null, 10,
            "0".equals(nullable) || "N".equals(nullable),
            JDBCUtils.safeGetString(dbResult, getCatalogColumnName("REMARKS")),
            JDBCUtils.safeGetString(dbResult, getCatalogColumnName("COLUMN_DEF")),
            "YES".equals(JDBCUtils.safeGetString(dbResult, getCatalogColumnName("IS_AUTOINCREMENT"))),
            "YES".equals(JDBCUtils.safeGetString(dbResult, getCatalogColumnName("IS_GENERATEDCOLUMN"))));
    }

    public GenericTableColumn createTableColumnImpl(DBRProgressMonitor monitor, JDBCResultSet dbResult, GenericTableBase table,
                                                    String columnName, String typeName, int valueType, int sourceType, int ordinalPos,
                                                    long columnSize, long charLength, Integer scale, Integer precision, int radix,
                                                    boolean notNull, String remarks, String defaultValue, boolean autoIncrement,
                                                    boolean autoGenerated) {
        return new GenericTableColumn(table, columnName, typeName, valueType, sourceType, ordinalPos, columnSize, charLength, scale,
            precision, radix, notNull, remarks, defaultValue, autoIncrement, autoGenerated);
    }

    public JDBCStatement prepareUniqueConstraintsLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase table) throws SQLException, DBException {
        return null;
    }

    public DBSEntityConstraintType getUniqueConstraintType(JDBCResultSet dbResult) {
        return DBSEntityConstraintType.PRIMARY_KEY;
    }

    public JDBCStatement prepareForeignKeysLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase table) throws SQLException {
        return null;
    }

    public String getTableDDL(DBRProgressMonitor monitor, GenericTableBase table, Map<String, Object> options) throws DBException {
        return DBStructUtils.generateTableDDL(monitor, table, options, false);
    }
}
