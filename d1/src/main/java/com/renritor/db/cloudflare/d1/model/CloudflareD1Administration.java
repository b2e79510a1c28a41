/*
 * Performs remote D1 administration for the catalog editor and keeps the connection settings in
 * step with it. Each remote call builds a fresh CloudflareD1AdminClient from the connection's
 * actual configuration and runs inside CloudflareD1ConnectionAdapter.run with the caller's
 * monitor. Deletion closes the database's contexts, deletes the database, drops its id from the
 * configured scope and refreshes the data source. After creation, appendDatabaseScope can add the
 * new id to an explicit scope, persist it and invalidate the connected contexts.
 */
package com.renritor.db.cloudflare.d1.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.CloudflareD1ConnectionSettings;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Database;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.DBCInvalidatePhase;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/** Remote D1 administration used by the catalog editor actions. */
public final class CloudflareD1Administration {
    private CloudflareD1Administration() {
    }

    public static CloudflareD1Database details(DBRProgressMonitor monitor, CloudflareD1CatalogPro catalog)
            throws DBException {
        return CloudflareD1ConnectionAdapter.run(
                monitor,
                () -> client(catalog).details(catalog.requireDatabaseId()));
    }

    public static CloudflareD1Database create(DBRProgressMonitor monitor, CloudflareD1CatalogPro catalog)
            throws DBException {
        return CloudflareD1ConnectionAdapter.run(
                monitor,
                () -> client(catalog).createDatabase(
                        catalog.getName(),
                        placement(catalog.getJurisdiction(), catalog.getPrimaryLocationHint())));
    }

    /**
     * Placement values sent on creation; a null or blank entry is omitted from the request body.
     */
    public record CreateOptions(String jurisdiction, String primaryLocationHint) {
    }

    static CreateOptions placement(String jurisdiction, String primaryLocationHint) {
        // A jurisdiction wins over a location hint. Jurisdiction "x" with hint "y" yields ("x",
        // null), while a null or blank jurisdiction keeps the hint, yielding (jurisdiction, "y").
        return new CreateOptions(jurisdiction, ((jurisdiction == null) || jurisdiction.isBlank())
                ? primaryLocationHint : null);
    }

    public static void validateDeletion(CloudflareD1CatalogPro catalog) throws DBException {
        // Shared by the editor's deleteObject and by delete, so the initial database is refused on
        // both paths.
        if (catalog.isInitialDatabase()) {
            throw new DBException(CloudflareD1ModelMessages.error_delete_initial);
        }
    }

    public static void delete(DBRProgressMonitor monitor, CloudflareD1CatalogPro catalog) throws DBException {
        validateDeletion(catalog);
        var dataSource = catalog.getDataSource();
        // Read once before anything is closed or deleted, then reused by every later step.
        var databaseId = catalog.requireDatabaseId();
        // Release connections bound to the database before deleting it.
        dataSource.closeCatalogContexts(monitor, databaseId);
        // run needs a result value, so the deletion lambda returns Boolean.TRUE.
        CloudflareD1ConnectionAdapter.run(monitor, () -> {
            client(catalog).deleteDatabase(databaseId);
            return Boolean.TRUE;
        });
        // Runs only after the remote delete succeeds; if that call throws, the scope and saved
        // configuration stay unchanged.
        removeDatabaseScope(dataSource, databaseId);
        dataSource.refreshObject(monitor);
    }

    public static void setReplication(
            DBRProgressMonitor monitor,
            CloudflareD1CatalogPro catalog,
            CloudflareD1ConnectionAdapter.ReplicationMode mode
    ) throws DBException {
        // Stores the details returned by the PUT, so the catalog holds the server's view of the
        // mode, and then notifies listeners of the update.
        catalog.setDatabaseDetails(CloudflareD1ConnectionAdapter.run(
                monitor,
                () -> client(catalog).setReadReplication(catalog.requireDatabaseId(), mode)));
        DBUtils.fireObjectUpdate(catalog);
    }

    /** Appends a created database to the connection's declared scope, when that scope is explicit. */
    public static void appendDatabaseScope(
            DBRProgressMonitor monitor,
            CloudflareD1DataSource dataSource,
            String databaseId
    ) throws DBException {
        var container = dataSource.getContainer();
        var configuration = container.getConnectionConfiguration();
        var scope = configuration.getProperty(CloudflareD1ConnectionSettings.PROP_DATABASE_IDS);
        // An absent or blank scope property means there is no explicit list, so nothing is
        // appended.
        if ((scope == null) || scope.isBlank()) {
            return;
        }
        // The id is appended to the comma-separated list before serializeScope formats it with the
        // configured database name; for example, scope "a,b" and id "c" give "a,b,c".
        var value = CloudflareD1ConnectionSettings.serializeScope(configuration.getDatabaseName(), scope + "," + databaseId); //$NON-NLS-1$
        configuration.setProperty(CloudflareD1ConnectionSettings.PROP_DATABASE_IDS, value);
        // The saved and the actual configuration get the same value, so the stored and live
        // settings agree.
        container.getActualConnectionConfiguration().setProperty(CloudflareD1ConnectionSettings.PROP_DATABASE_IDS, value);
        container.persistConfiguration(false);
        // After the new scope is stored, each connected context goes through BEFORE_INVALIDATE and
        // then INVALIDATE; contexts that are not connected are skipped.
        for (var context : dataSource.getDefaultInstance().getAllContexts()) {
            if (context.isConnected()) {
                context.invalidateContext(monitor, DBCInvalidatePhase.BEFORE_INVALIDATE);
                context.invalidateContext(monitor, DBCInvalidatePhase.INVALIDATE);
            }
        }
    }

    private static void removeDatabaseScope(CloudflareD1DataSource dataSource, String databaseId) throws DBException {
        var container = dataSource.getContainer();
        var configurationChanged = CloudflareD1ConnectionSettings.removeDatabaseFromScope(
                container.getConnectionConfiguration(),
                databaseId
        );
        // The actual configuration is updated too, but only the saved configuration's result
        // decides whether to persist.
        CloudflareD1ConnectionSettings.removeDatabaseFromScope(
                container.getActualConnectionConfiguration(),
                databaseId
        );
        if (configurationChanged) {
            container.persistConfiguration(false);
        }
    }

    /**
     * A new client is built on every call from the actual connection configuration.
     */
    private static CloudflareD1AdminClient client(CloudflareD1CatalogPro catalog) throws SQLException {
        return new CloudflareD1AdminClient(
                catalog.getDataSource().getContainer().getActualConnectionConfiguration());
    }
}
