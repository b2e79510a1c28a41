package com.renritor.db.odbc;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/**
 * The extra keys of an ODBC connection string, kept as the connection's provider properties
 * "odbc-property.NAME".
 */
public final class OdbcConnectionProperties {

    private static final String PREFIX = "odbc-property.";

    /** The keys that choose the data source itself: the page sets them from its DSN or driver. */
    private static final Set<String> SELECTORS = Set.of("DSN", "DRIVER", "FILEDSN", "SAVEFILE");

    private OdbcConnectionProperties() {
    }

    /**
     * Only keys with the prefix are returned, with the prefix stripped, in the provider map's
     * iteration order. The result is empty when none are saved.
     */
    public static Map<String, String> load(DBPConnectionConfiguration configuration) {
        Map<String, String> properties = new LinkedHashMap<>();
        configuration.getProviderProperties().forEach((name, value) -> {
            if (name.startsWith(PREFIX)) {
                properties.put(name.substring(PREFIX.length()), value);
            }
        });
        return properties;
    }

    /** Replaces the saved keys with these. */
    public static void save(DBPConnectionConfiguration configuration, Map<String, String> properties) {
        // Every prefixed key is removed first, so keys missing from the new map are dropped rather
        // than kept from the last save.
        configuration.getProviderProperties().keySet().removeIf(name -> name.startsWith(PREFIX));
        properties.forEach((name, value) -> configuration.setProviderProperty(PREFIX + name, value));
    }

    /**
     * Matched ignoring case.
     */
    public static boolean isPassword(String name) {
        return name.equalsIgnoreCase("PWD") || name.equalsIgnoreCase("PASSWORD");
    }

    public static boolean isSelector(String name) {
        // Locale.ENGLISH keeps upper-casing independent of the default locale. The match ignores
        // case.
        return SELECTORS.contains(name.toUpperCase(Locale.ENGLISH));
    }
}
