/*
 * Extends the D1 catalog with values a user can edit, either before creation or while the database
 * exists: a draft name, placement, read-replication mode and whether to add the database to the
 * connection's scope. Local fields shadow the base values until setDatabase receives server
 * details. setDatabase then clears the draft name, refreshes jurisdiction and mode, and marks the
 * object persisted. Details are loaded through CloudflareD1Administration.details.
 */
package com.renritor.db.cloudflare.d1.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Catalog;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1DataSource;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Database;
import org.jkiss.dbeaver.model.DBPSaveableObject;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Cloudflare D1 database catalog with editable creation and read-replication settings.
 */
public class CloudflareD1CatalogPro extends CloudflareD1Catalog implements DBPSaveableObject {
    /**
     * Non-null only while a name is being edited; getName prefers it over the base name.
     */
    private String draftName;
    private String jurisdiction;
    private String primaryLocationHint;
    /**
     * False for a catalog built by the editor until creation succeeds and setDatabase sets it.
     */
    private boolean persisted;
    /**
     * Read after creation to decide whether the new id joins the connection scope.
     */
    private boolean appendToScope;
    private CloudflareD1ConnectionAdapter.ReplicationMode replicationMode;

    public CloudflareD1CatalogPro(CloudflareD1DataSource dataSource, String name) {
        super(dataSource, name);
    }

    public CloudflareD1CatalogPro(CloudflareD1DataSource dataSource, CloudflareD1Database database) {
        super(dataSource, database);
    }

    @Override
    public void setDatabase(CloudflareD1Database database) {
        super.setDatabase(database);
        draftName = null;
        // Jurisdiction and mode follow the server's values, while the location hint keeps what was
        // entered. A null database fails here.
        jurisdiction = database.jurisdiction();
        replicationMode = database.readReplicationMode();
        persisted = true;
    }

    @Override
    protected CloudflareD1Database readDetails(DBRProgressMonitor monitor) throws DBException {
        return CloudflareD1Administration.details(monitor, this);
    }

    @Override
    @Property(viewable = true, order = 1)
    public String getName() {
        return draftName == null ? super.getName() : draftName;
    }

    public void setName(String name) {
        draftName = name;
    }

    public String getJurisdiction() {
        return jurisdiction;
    }

    @Override
    @Property(viewable = true, order = 4)
    public String getJurisdiction(DBRProgressMonitor monitor) throws DBException {
        // The base getter's result is discarded and the local field is returned, so an edited
        // value is shown instead of the loaded one.
        super.getJurisdiction(monitor);
        return jurisdiction;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public String getPrimaryLocationHint() {
        return primaryLocationHint;
    }

    public void setPrimaryLocationHint(String primaryLocationHint) {
        this.primaryLocationHint = primaryLocationHint;
    }

    public String getReadReplicationMode() {
        // Returns the constant's name or null; the editor maps it back with valueOf.
        return replicationMode == null ? null : replicationMode.name();
    }

    @Override
    @Property(viewable = true, editable = true, updatable = true, order = 8)
    public CloudflareD1ConnectionAdapter.ReplicationMode getReadReplicationMode(DBRProgressMonitor monitor)
            throws DBException {
        // As with jurisdiction, the base result is discarded and the locally held mode is
        // returned.
        super.getReadReplicationMode(monitor);
        return replicationMode;
    }

    public void setReadReplicationMode(CloudflareD1ConnectionAdapter.ReplicationMode replicationMode) {
        this.replicationMode = replicationMode;
    }

    public boolean isAppendToScope() {
        return appendToScope;
    }

    public void setAppendToScope(boolean appendToScope) {
        this.appendToScope = appendToScope;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }
}
