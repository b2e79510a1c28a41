/*
 * Exports a federated data source setup as a Calcite model file, in JSON or YAML, together with a
 * classpath file listing the JDBC driver jars it needs. exportSchema walks each enabled data
 * source and each of its enabled schemas. It builds one JDBC schema entry per schema through
 * createJdbcSchema. When a schema lists specific tables, the JDBC entry is renamed with a unique
 * "_jdbc" suffix and a "map" schema of views over it takes the federated name. Driver jars are
 * gathered once per driver by a recursive walk over library dependencies, and both files are
 * written only after the whole model is built.
 */
package com.renritor.db.cds.calcite.model;

import com.renritor.db.cds.calcite.CDSCalciteConstants;
import com.renritor.model.cds.CDSProvider;
import com.renritor.model.cds.CDSUtils;
import com.renritor.model.cds.config.CDSConfigCatalog;
import com.renritor.model.cds.config.CDSConfigDataSource;
import com.renritor.model.cds.config.CDSConfigSchema;
import com.renritor.model.cds.config.CDSDataSourceExtension;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.YumlUtils;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.connection.DBPDriverLibrary;
import org.jkiss.dbeaver.model.data.json.JSONUtils;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.DBSObjectContainer;
import org.jkiss.dbeaver.model.struct.rdb.DBSCatalog;
import org.jkiss.utils.CommonUtils;

public class CDSCalciteProvider implements CDSProvider {

    /**
     * These two instances are compared by identity in exportSchema, so callers must pass these
     * exact objects; an equal but distinct ExportFormat is rejected.
     */
    public static final ExportFormat FORMAT_JSON = new ExportFormat(CDSCalciteConstants.EXPORT_FORMAT_JSON, "JSON");
    public static final ExportFormat FORMAT_YAML = new ExportFormat(CDSCalciteConstants.EXPORT_FORMAT_YAML, "YAML");

    @Override
    public boolean supportsSchemas() {
        return true;
    }

    @Override
    public ExportFormat[] getSupportedExportFormats() {
        return new ExportFormat[] {
            FORMAT_JSON,
            FORMAT_YAML,
        };
    }

    @Override
    public void exportSchema(
        @NotNull DBPProject project,
        @NotNull CDSDataSourceExtension cdsDataSource,
        @NotNull ExportFormat exportFormat,
        @NotNull Path outputFolder
    ) throws DBException {
        if (exportFormat != FORMAT_JSON && exportFormat != FORMAT_YAML) {
            throw new DBException("Unsupported Calcite export format: " + exportFormat.id());
        }

        Map<String, Object> model = new LinkedHashMap<>();
        model.put("version", "1.0");
        List<Map<String, Object>> schemas = new ArrayList<>();
        model.put("schemas", schemas);
        // Gathers every federated name, including those of disabled data sources and schemas, so
        // the generated "_jdbc" names can never clash with any configured name.
        Set<String> schemaNames = new LinkedHashSet<>();
        for (CDSConfigDataSource dataSourceConfig : cdsDataSource.getDataSources()) {
            for (CDSConfigSchema schemaConfig : dataSourceConfig.getSchemas().values()) {
                schemaNames.add(schemaConfig.getFederatedName());
            }
        }
        Set<String> driverLibraries = new LinkedHashSet<>();
        // Records drivers already handled, so several schemas on one driver walk its libraries
        // only once.
        Set<DBPDriver> driverLibrariesCollected = new HashSet<>();

        for (CDSConfigDataSource dataSourceConfig : cdsDataSource.getDataSources()) {
            if (!dataSourceConfig.isEnabled()) {
                continue;
            }
            // Throws before any file is written, so a missing data source leaves the output folder
            // untouched.
            DBPDataSourceContainer dataSource = project.getDataSourceRegistry().getDataSource(dataSourceConfig.getDataSourceId());
            if (dataSource == null) {
                throw new DBException("Datasource '" + dataSourceConfig.getDataSourceId() + "' not found");
            }
            for (CDSConfigSchema schemaConfig : dataSourceConfig.getSchemas().values()) {
                if (schemaConfig.isDisabled()) {
                    continue;
                }
                DBPDriver driver = dataSource.getDriver();
                if (!driverLibrariesCollected.contains(driver)) {
                    collectDriverLibraries(driver, driverLibraries);
                    driverLibrariesCollected.add(driver);
                }

                Collection<String> tables = schemaConfig.getTables();
                // A null table list exposes the whole source schema directly under its federated
                // name. An empty but non-null list takes the other branch and yields a map schema
                // with no tables.
                if (tables == null) {
                    schemas.add(createJdbcSchema(dataSourceConfig, schemaConfig, dataSource, schemaConfig.getFederatedName()));
                    // putIfAbsent keeps the first exported schema as the default; later schemas
                    // never replace it.
                    model.putIfAbsent("defaultSchema", schemaConfig.getFederatedName());
                } else {
                    // For federated name "sales" this gives "sales_jdbc", or "sales_jdbc1", then
                    // "sales_jdbc2" if those names are already taken. The chosen name is added to
                    // schemaNames.
                    String jdbcSchemaName = uniqueSchemaName(schemaConfig.getFederatedName() + "_jdbc", schemaNames);
                    schemas.add(createJdbcSchema(dataSourceConfig, schemaConfig, dataSource, jdbcSchemaName));

                    Map<String, Object> mappedSchema = new LinkedHashMap<>();
                    mappedSchema.put("name", schemaConfig.getFederatedName());
                    mappedSchema.put("type", "map");
                    List<Map<String, Object>> mappedTables = new ArrayList<>();
                    mappedSchema.put("tables", mappedTables);
                    for (String tableName : tables) {
                        Map<String, Object> table = new LinkedHashMap<>();
                        table.put("name", tableName);
                        table.put("type", "view");
                        // Both parts are quoted, so schema sales_jdbc and table a"b give SELECT *
                        // FROM "sales_jdbc"."a""b".
                        table.put("sql", "SELECT * FROM " + quoteIdentifier(jdbcSchemaName) + "." + quoteIdentifier(tableName));
                        mappedTables.add(table);
                    }
                    schemas.add(mappedSchema);
                    model.putIfAbsent("defaultSchema", schemaConfig.getFederatedName());
                }
            }
        }

        try {
            Files.createDirectories(outputFolder);
            String extension = exportFormat == FORMAT_JSON ? "json" : "yaml";
            String content = exportFormat == FORMAT_JSON ? JSONUtils.GSON.toJson(model) : YumlUtils.toYaml(model);
            Files.writeString(outputFolder.resolve("calcite-model." + extension), content, StandardCharsets.UTF_8);
            // One absolute jar path per line, joined with the platform separator; with no jars the
            // file is written empty.
            Files.writeString(
                outputFolder.resolve("calcite-model.classpath"),
                String.join(System.lineSeparator(), driverLibraries),
                StandardCharsets.UTF_8
            );
        } catch (IOException e) {
            throw new DBException("Error writing Calcite schema", e);
        }
    }

    /**
     * Uses the stored connection URL, falling back to a URL built by the driver, and throws if
     * both are empty. The catalog and schema start from the configured source names. If a live
     * data source object is present, they are refined by looking the schema up in the real
     * metadata.
     */
    private static Map<String, Object> createJdbcSchema(
        @NotNull CDSConfigDataSource dataSourceConfig,
        @NotNull CDSConfigSchema schemaConfig,
        @NotNull DBPDataSourceContainer dataSource,
        @NotNull String schemaName
    ) throws DBException {
        DBPDriver driver = dataSource.getDriver();
        DBPConnectionConfiguration connection = dataSource.getConnectionConfiguration();
        String url = connection.getUrl();
        if (CommonUtils.isEmpty(url)) {
            url = driver.getConnectionURL(connection);
        }
        if (CommonUtils.isEmpty(url)) {
            throw new DBException("JDBC URL is not configured for datasource '" + dataSource.getName() + "'");
        }

        Map<String, Object> schema = new LinkedHashMap<>();
        schema.put("name", schemaName);
        schema.put("type", "jdbc");
        putIfNotEmpty(schema, "jdbcDriver", driver.getDriverClassName());
        schema.put("jdbcUrl", url);
        putIfNotEmpty(schema, "jdbcUser", connection.getUserName());
        // Written only when non-empty, like the driver class and user; putIfNotEmpty drops null
        // and empty values.
        putIfNotEmpty(schema, "jdbcPassword", connection.getUserPassword());
        String jdbcCatalog = null;
        String jdbcSchema = schemaConfig.getSourceName();
        CDSConfigCatalog catalog = dataSourceConfig.getCatalog();
        if (catalog != null) {
            jdbcCatalog = catalog.getSourceName();
        }
        DBPDataSource sourceDataSource = dataSource.getDataSource();
        if (sourceDataSource != null && schemaConfig.getSourceName() != null) {
            VoidProgressMonitor monitor = new VoidProgressMonitor();
            // The catalog name is null when no catalog is configured, and CDSUtils then picks the
            // container from the data source alone.
            DBSObjectContainer schemaContainer = CDSUtils.getSchemaContainer(monitor, sourceDataSource, catalog == null ? null : catalog.getSourceName());
            if (schemaContainer != null) {
                DBSObject sourceSchema = schemaContainer.getChild(monitor, schemaConfig.getSourceName());
                // When the configured schema name resolves to a catalog, it is emitted as
                // jdbcCatalog and jdbcSchema is dropped. When it resolves to a schema inside a
                // catalog, that catalog's real name overrides the configured one.
                if (sourceSchema instanceof DBSCatalog sourceCatalog) {
                    jdbcCatalog = sourceCatalog.getName();
                    jdbcSchema = null;
                } else if (sourceSchema != null && sourceSchema.getParentObject() instanceof DBSCatalog parentCatalog) {
                    jdbcCatalog = parentCatalog.getName();
                }
            }
        }
        putIfNotEmpty(schema, "jdbcCatalog", jdbcCatalog);
        putIfNotEmpty(schema, "jdbcSchema", jdbcSchema);

        return schema;
    }

    /**
     * visitedLibraries is fresh for each driver, while paths is shared across drivers. This way, a
     * jar used by two drivers is still listed once.
     */
    private static void collectDriverLibraries(DBPDriver driver, Set<String> paths) throws DBException {
        Set<String> visitedLibraries = new LinkedHashSet<>();
        for (DBPDriverLibrary library : driver.getDriverLibraries()) {
            collectDriverLibrary(library, paths, visitedLibraries);
        }
    }

    private static void collectDriverLibrary(
        @NotNull DBPDriverLibrary library,
        @NotNull Set<String> paths,
        @NotNull Set<String> visitedLibraries
    ) throws DBException {
        // The id check stops dependency cycles and repeated visits. A disabled library is skipped
        // along with its whole dependency subtree.
        if (library.isDisabled() || !visitedLibraries.add(library.getId())) {
            return;
        }
        try {
            // Dependencies are collected before the library itself, so a dependency's path is
            // added to the ordered set ahead of the jar that needs it.
            Collection<? extends DBPDriverLibrary> dependencies = library.getDependencies(new VoidProgressMonitor());
            if (dependencies != null) {
                for (DBPDriverLibrary dependency : dependencies) {
                    collectDriverLibrary(dependency, paths, visitedLibraries);
                }
            }
        } catch (IOException e) {
            throw new DBException("Error resolving JDBC driver library '" + library.getDisplayName() + "'", e);
        }
        // Only jar libraries add paths. A jar with no local file is fatal unless it is marked
        // optional.
        if (library.getType() == DBPDriverLibrary.FileType.jar) {
            Path localFile = library.getLocalFile();
            if (localFile != null) {
                // Absolute, normalized paths make the same file reached by different relative
                // paths collapse into one entry.
                paths.add(localFile.toAbsolutePath().normalize().toString());
            } else if (!library.isOptional()) {
                throw new DBException("JDBC driver library '" + library.getDisplayName() + "' is not available locally");
            }
        }
    }

    /**
     * Adds the returned name to names, so repeated calls with the same base keep producing new
     * suffixes.
     */
    private static String uniqueSchemaName(@NotNull String baseName, @NotNull Set<String> names) {
        String name = baseName;
        int index = 1;
        while (!names.add(name)) {
            name = baseName + index;
            index++;
        }
        return name;
    }

    private static String quoteIdentifier(@NotNull String identifier) {
        // Wraps the identifier in double quotes and doubles any embedded double quote.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static void putIfNotEmpty(
        @NotNull Map<String, Object> target,
        @NotNull String key,
        @Nullable String value
    ) {
        if (!CommonUtils.isEmpty(value)) {
            target.put(key, value);
        }
    }
}
