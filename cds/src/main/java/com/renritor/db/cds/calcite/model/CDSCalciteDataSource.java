/*
 * Provides the Calcite-backed data source: it supplies the embedded driver, the data source info
 * and a query planner adapter, and holds the Calcite connection used for planning. Statement
 * registries are registered per raw JDBC connection. A cancel request looks up the registry for
 * the statement's connection, cancels everything in it, and then runs the inherited cancel.
 * Registry access is synchronized on this instance.
 */
package com.renritor.db.cds.calcite.model;

import com.renritor.db.cds.calcite.CDSCalciteEmbeddedDriver;
import com.renritor.db.cds.calcite.jdbc.CDSJdbcStatementRegistry;
import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.model.cds.model.CDSDataSourceBase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.calcite.jdbc.CalciteConnection;
import org.apache.calcite.schema.Schema;
import org.apache.calcite.schema.SchemaPlus;
import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceInfo;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.plan.DBCQueryPlanner;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCStatementImpl;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;

public class CDSCalciteDataSource extends CDSDataSourceBase<CDSCalciteSchemaInfo> {
    
    /**
     * Created lazily on first registration; the weak keys let registries for collected connections
     * disappear without cleanup.
     */
    private Map<Connection, CDSJdbcStatementRegistry> statementRegistries;
    private CalciteConnection calciteConnection;

    public CDSCalciteDataSource(
        DBRProgressMonitor monitor, 
        DBPDataSourceContainer container, 
        GenericMetaModel metaModel, 
        SQLDialect dialect
    ) throws DBException {
        super(monitor, container, metaModel, dialect);
    }

    public CalciteConnection getCalciteConnection() {
        return calciteConnection;
    }

    public void setCalciteConnection(CalciteConnection calciteConnection) {
        this.calciteConnection = calciteConnection;
    }

    @Override
    protected Driver createDriverInstance(DBRProgressMonitor monitor, DBPDriver driver) throws DBCException {
        // The driver gets this data source, so the data source must exist before any connection is
        // opened.
        return new CDSCalciteEmbeddedDriver(monitor, this);
    }

    @Override
    protected DBPDataSourceInfo createDataSourceInfo(
        DBRProgressMonitor monitor, JDBCDatabaseMetaData metaData
    ) {
        return new CDSCalciteDataSourceInfo(getContainer().getDriver(), metaData);
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter == DBCQueryPlanner.class) {
            // A new planner is created on every request for this adapter.
            return adapter.cast(new CDSCalciteQueryPlanner(this));
        }

        return super.getAdapter(adapter);
    }
    
    /**
     * Registering the same connection a second time replaces its earlier registry.
     */
    public synchronized void registerStatementRegistry(
        Connection connection, CDSJdbcStatementRegistry statementRegistry
    ) {
        if (statementRegistries == null) {
            statementRegistries = new WeakHashMap<>();
        }
        statementRegistries.put(connection, statementRegistry);
    }

    @Override
    public void cancelStatementExecute(
        DBRProgressMonitor monitor, JDBCStatement statement
    ) throws DBException {
        DBException error = null;
        // Only a statement implementation exposes the raw statement; any other kind skips straight
        // to the inherited cancel.
        if (statement instanceof JDBCStatementImpl<?> statementImpl) {
            try {
                // The lookup key is the raw JDBC connection, so it must be the same object that
                // was passed to registerStatementRegistry.
                Connection connection = statementImpl.getOriginal().getConnection();
                CDSJdbcStatementRegistry statementRegistry;
                synchronized (this) {
                    statementRegistry = statementRegistries == null ? null : statementRegistries.get(connection);
                }
                if (statementRegistry != null) {
                    // Called outside this object's lock, so a slow cancel does not block
                    // registration.
                    statementRegistry.cancelAll();
                }
            } catch (SQLException e) {
                error = new DBDatabaseException("Error canceling underlying CDS statements", e, this);
            }
        }
        // The inherited cancel always runs, even when cancelling the registry failed. If both
        // fail, the registry error is thrown and the inherited one is attached as suppressed.
        try {
            super.cancelStatementExecute(monitor, statement);
        } catch (DBException e) {
            if (error == null) {
                error = e;
            } else {
                error.addSuppressed(e);
            }
        }
        if (error != null) {
            throw error;
        }
    }

    public void cacheSchema(
        CDSConfigDataSource schemaDS,
        CDSCalciteSchemaType type,
        CDSConfigSchema schemaConfig,
        Schema schema,
        SchemaPlus schemaPlus
    ) {
        // Bundles the parts into one schema info before handing it to the base cache.
        this.cacheSchema(new CDSCalciteSchemaInfo(schemaDS, type, schemaConfig, schema, schemaPlus));
    }
    
}
