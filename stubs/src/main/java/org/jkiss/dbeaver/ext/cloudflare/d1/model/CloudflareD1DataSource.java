// Stand-in for the host platform: a D1 connection. It holds no JDBC connection: its catalogs are the
// account's databases in the connection's scope, read from Cloudflare's API.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.CloudflareD1ConnectionSettings;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class CloudflareD1DataSource extends GenericDataSource {

    private final Map<String, CloudflareD1Database> databases = new LinkedHashMap<>();
    private final List<GenericCatalog> catalogs = new ArrayList<>();

    public CloudflareD1DataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel, new GenericSQLDialect());
    }

    @Override
    protected Connection openConnection(DBRProgressMonitor monitor) {
        return null;
    }

    @Override
    public void initialize(DBRProgressMonitor monitor) throws DBException {
        DBPConnectionConfiguration configuration = getContainer().getActualConnectionConfiguration();
        String initial = configuration.getDatabaseName();
        List<String> scope = CloudflareD1ConnectionSettings.parseScope(initial,
            configuration.getProperty(CloudflareD1ConnectionSettings.PROP_DATABASE_IDS));
        databases.clear();
        for (CloudflareD1Database database : CloudflareD1ConnectionAdapter.run(monitor, () -> new CloudflareD1Client(configuration).listDatabases())) {
            if (scope.isEmpty() || scope.contains(database.uuid()) || database.uuid().equals(initial) || database.name().equals(initial)) {
                databases.put(database.name(), database);
            }
        }
        catalogs.clear();
        for (String name : databases.keySet()) {
            catalogs.add(getMetaModel().createCatalogImpl(this, name));
        }
    }

    public CloudflareD1Database getDatabase(String name) {
        return databases.get(name);
    }

    @Association
    public List<GenericCatalog> getCatalogs() {
        return catalogs;
    }

    /** The databases are the children. */
    @Override
    public Collection<? extends DBSObject> getChildren(DBRProgressMonitor monitor) {
        return catalogs;
    }

    public GenericCatalog getCatalog(String name) {
        return catalogs.stream().filter(catalog -> catalog.getName().equals(name)).findFirst().orElse(null);
    }

    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        initialize(monitor);
        return this;
    }

    /** The stand-in keeps no connection per database, so there is none to close. */
    public void closeCatalogContexts(DBRProgressMonitor monitor, String databaseId) {
    }

    /** Drops the catalog's details, read again when next asked for. */
    public void invalidateCatalogCaches(DBRProgressMonitor monitor, CloudflareD1Catalog catalog) {
        catalog.details = null;
    }

    @Override
    public void close() {
    }
}
