/*
 * Connects D1 database lifecycle to the SQL object editor. Creating a database, changing read
 * replication and deleting a database each queue one persist action. That action's afterExecute
 * hook makes the remote call through CloudflareD1Administration and wraps any DBException as a
 * DBCException. A new database starts as an unnamed CloudflareD1CatalogPro, and deletion first
 * asks configureObject for a confirmation. FEATURE_SAVE_IMMEDIATELY makes each change save at
 * once. Editing is refused on read-only connections, and deleting is refused for the initial
 * database.
 */
package com.renritor.db.cloudflare.d1.edit;

import com.renritor.db.cloudflare.d1.model.CloudflareD1Administration;
import com.renritor.db.cloudflare.d1.model.CloudflareD1CatalogPro;
import com.renritor.db.cloudflare.d1.model.CloudflareD1ModelMessages;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericExecutionContext;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.edit.DirectDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/** Creates, updates, and deletes a Cloudflare D1 database. */
public class CloudflareD1CatalogManager
        extends SQLObjectEditor<CloudflareD1CatalogPro, CloudflareD1DataSource> {

    /**
     * Option key sent to configureObject when deleting; deleteObject goes ahead only when that
     * call returns a non-null result.
     */
    public static final String CONFIRM_DELETE = "d1.confirmDelete"; //$NON-NLS-1$
    /**
     * Option key sent to configureObject after the remote database has been created.
     */
    public static final String CREATED = "d1.created"; //$NON-NLS-1$

    @Override
    public boolean canEditObject(CloudflareD1CatalogPro catalog) {
        // A read-only connection blocks editing whatever the base editor would allow.
        return !catalog.getDataSource().getContainer().isConnectionReadOnly()
                && super.canEditObject(catalog);
    }

    @Override
    protected void addObjectModifyActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectChangeCommand command,
            Map<String, Object> options
    ) throws DBException {
        // Only a change to the read-replication property produces an action; other modified
        // properties are saved with no remote call.
        if (!command.hasProperty("readReplicationMode")) { //$NON-NLS-1$
            return;
        }
        var catalog = command.getObject();
        var selectedMode = catalog.getReadReplicationMode();
        // A null mode cannot be sent, so saving fails before any action is queued.
        if (selectedMode == null) {
            throw new DBException(CloudflareD1ModelMessages.error_replication_required);
        }
        // The string getter returns the enum constant's name(), so valueOf maps it back to the
        // same constant.
        var mode = CloudflareD1ConnectionAdapter.ReplicationMode.valueOf(selectedMode);
        actions.add(new DirectDatabasePersistAction(CloudflareD1ModelMessages.task_replication) {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                // When the action itself reported an error, the remote update is skipped and that
                // earlier error stands.
                if (error != null) {
                    return;
                }
                try {
                    // Uses the monitor captured from addObjectModifyActions, not one taken from
                    // the session.
                    CloudflareD1Administration.setReplication(monitor, catalog, mode);
                } catch (DBException exception) {
                    // Wrapped because afterExecute may only throw DBCException.
                    throw new DBCException(exception, executionContext);
                }
            }
        });
    }

    @Override
    public boolean canDeleteObject(CloudflareD1CatalogPro catalog) {
        // The initial database is never offered for deletion; deleteObject repeats this check
        // through validateDeletion.
        return !catalog.isInitialDatabase() && super.canDeleteObject(catalog);
    }

    @Override
    public void deleteObject(
            DBECommandContext commandContext,
            CloudflareD1CatalogPro catalog,
            Map<String, Object> options
    ) throws DBException {
        // Throws for the initial database before any confirmation is requested.
        CloudflareD1Administration.validateDeletion(catalog);
        // Deletes only when the configurator confirms it.
        if (configureObject(
                new VoidProgressMonitor(),
                commandContext,
                catalog.getDataSource(),
                catalog,
                Map.of(CONFIRM_DELETE, true)) != null) {
            // Only here is the delete command registered; the remote deletion runs later, in the
            // action built by addObjectDeleteActions.
            super.deleteObject(commandContext, catalog, options);
        }
    }

    @Override
    public long getMakerOptions(DBPDataSource dataSource) {
        // Each create, modify or delete is saved at once rather than waiting for an explicit save.
        return FEATURE_SAVE_IMMEDIATELY;
    }

    @Override
    public DBSObjectCache<? extends DBSObject, CloudflareD1CatalogPro> getObjectsCache(
            CloudflareD1CatalogPro catalog
    ) {
        return null;
    }

    @Override
    protected CloudflareD1CatalogPro createDatabaseObject(
            DBRProgressMonitor monitor,
            DBECommandContext context,
            Object container,
            Object copyFrom,
            Map<String, Object> options
    ) {
        // A new database starts with an empty name and no backend details. The name arrives later
        // through setName and is checked in addObjectCreateActions. The container is cast, so it
        // must be a CloudflareD1DataSource.
        return new CloudflareD1CatalogPro((CloudflareD1DataSource) container, "");
    }

    @Override
    protected void addObjectCreateActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectCreateCommand command,
            Map<String, Object> options
    ) throws DBException {
        // A blank name is rejected before anything is queued, so no remote create is attempted.
        if (command.getObject().getName().isBlank()) {
            throw new DBException("Enter a name for the new Cloudflare D1 database.");
        }
        actions.add(new DirectDatabasePersistAction(CloudflareD1ModelMessages.task_create) {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                if (error != null) {
                    return;
                }
                var catalog = command.getObject();
                try {
                    // setDatabase stores the created database's details, clears the draft name and
                    // marks the catalog persisted; requireDatabaseId below depends on those
                    // details.
                    catalog.setDatabase(CloudflareD1Administration.create(monitor, catalog));
                    // Tells the configurator the database was created; no command context exists
                    // at this point, so null is passed.
                    configureObject(monitor, null, catalog.getDataSource(), catalog, Map.of(CREATED, true));
                    // The scope is extended only on request, and appendDatabaseScope itself does
                    // nothing when the connection has no explicit scope.
                    if (catalog.isAppendToScope()) {
                        CloudflareD1Administration.appendDatabaseScope(
                                monitor,
                                catalog.getDataSource(),
                                catalog.requireDatabaseId());
                    }
                    // Reloads the catalog list so the new database shows up as its own object.
                    // That object is then found by name and made the default catalog when the
                    // default context is a GenericExecutionContext.
                    catalog.getDataSource().refreshObject(monitor);
                    var created = catalog.getDataSource().getCatalog(catalog.getName());
                    var context = catalog.getDataSource().getDefaultInstance().getDefaultContext(monitor, false);
                    if (created != null && context instanceof GenericExecutionContext genericContext) {
                        genericContext.setDefaultCatalog(monitor, created, null);
                    }
                } catch (DBException exception) {
                    throw new DBCException(exception, executionContext);
                }
            }
        });
    }

    @Override
    protected void addObjectDeleteActions(
            DBRProgressMonitor monitor,
            DBCExecutionContext executionContext,
            List<DBEPersistAction> actions,
            ObjectDeleteCommand command,
            Map<String, Object> options
    ) {
        actions.add(new DirectDatabasePersistAction(CloudflareD1ModelMessages.task_delete) {
            @Override
            public void afterExecute(DBCSession session, Throwable error) throws DBCException {
                if (error != null) {
                    return;
                }
                var catalog = command.getObject();
                try {
                    // Closes contexts bound to the database, deletes it remotely, drops its id
                    // from the scope and refreshes the data source.
                    CloudflareD1Administration.delete(monitor, catalog);
                } catch (DBException exception) {
                    throw new DBCException(exception, executionContext);
                }
            }
        });
    }
}
