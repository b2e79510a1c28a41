// Stand-in for the host platform: a D1 database as a catalog; its details are read from the API when
// first asked for.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class CloudflareD1Catalog extends GenericCatalog {

    private CloudflareD1Database database;
    CloudflareD1Database details;

    public CloudflareD1Catalog(CloudflareD1DataSource dataSource, String name) {
        super(dataSource, name);
    }

    public CloudflareD1Catalog(CloudflareD1DataSource dataSource, CloudflareD1Database database) {
        super(dataSource, database.name());
        setDatabase(database);
    }

    public void setDatabase(CloudflareD1Database database) {
        this.database = database;
    }

    public void setDatabaseDetails(CloudflareD1Database details) {
        this.details = details;
        setDatabase(details);
    }

    protected CloudflareD1Database readDetails(DBRProgressMonitor monitor) throws DBException {
        return CloudflareD1ConnectionAdapter.run(monitor, () -> {
            CloudflareD1Client client = new CloudflareD1Client(getDataSource().getContainer().getActualConnectionConfiguration());
            return client.databaseResult(client.request("GET", client.databaseEndpoint(requireDatabaseId()), null), "database details");
        });
    }

    private CloudflareD1Database details(DBRProgressMonitor monitor) throws DBException {
        if (details == null) {
            setDatabaseDetails(readDetails(monitor));
        }
        return details;
    }

    @Override
    public String getName() {
        return database == null ? super.getName() : database.name();
    }

    public String getJurisdiction(DBRProgressMonitor monitor) throws DBException {
        return details(monitor).jurisdiction();
    }

    public CloudflareD1ConnectionAdapter.ReplicationMode getReadReplicationMode(DBRProgressMonitor monitor) throws DBException {
        return details(monitor).readReplicationMode();
    }

    public String requireDatabaseId() {
        if (database == null || database.uuid() == null) {
            throw new IllegalStateException("Cloudflare D1 database " + getName() + " has no id yet");
        }
        return database.uuid();
    }

    /** The database the connection was made for (its database setting, a name or an id). */
    public boolean isInitialDatabase() {
        String initial = getDataSource().getContainer().getConnectionConfiguration().getDatabaseName();
        return initial != null && (initial.equals(getName()) || database != null && initial.equals(database.uuid()));
    }

    @Override
    public boolean isPersisted() {
        return database != null;
    }

    @Override
    public CloudflareD1DataSource getDataSource() {
        return (CloudflareD1DataSource) super.getDataSource();
    }
}
