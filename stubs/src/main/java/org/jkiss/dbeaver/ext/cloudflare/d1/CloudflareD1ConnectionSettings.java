// Stand-in for the host platform: the D1 connection's database scope, the property "databaseIds" (ids
// separated by commas, beside the initial database named by the connection's database setting).
package org.jkiss.dbeaver.ext.cloudflare.d1;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

public final class CloudflareD1ConnectionSettings {

    public static final String PROP_DATABASE_IDS = "databaseIds";

    private CloudflareD1ConnectionSettings() {
    }

    /** The ids of the scope, trimmed and each once, leaving out the initial database, which is always in it. */
    public static List<String> parseScope(String databaseName, String databaseIds) {
        return Arrays.stream(CommonUtils.notEmpty(databaseIds).split(","))
            .map(String::trim)
            .filter(id -> !id.isEmpty() && !id.equals(databaseName))
            .distinct()
            .toList();
    }

    public static String serializeScope(String databaseName, String databaseIds) {
        return String.join(",", parseScope(databaseName, databaseIds));
    }

    /** Takes the id out of the configuration's scope; tells whether the scope changed. */
    public static boolean removeDatabaseFromScope(DBPConnectionConfiguration configuration, String databaseId) {
        String scope = configuration.getProperty(PROP_DATABASE_IDS);
        if (CommonUtils.isEmpty(scope)) {
            return false;
        }
        String value = parseScope(configuration.getDatabaseName(), scope).stream()
            .filter(id -> !id.equals(databaseId))
            .collect(Collectors.joining(","));
        configuration.setProperty(PROP_DATABASE_IDS, value);
        return !value.equals(scope);
    }
}
