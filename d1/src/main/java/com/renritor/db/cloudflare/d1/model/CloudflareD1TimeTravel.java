package com.renritor.db.cloudflare.d1.model;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Catalog;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Calls the Cloudflare D1 Time Travel REST operations for the selected database.
 * Timestamps are sent as UTC ISO-8601 instants. Only one restore target is sent.
 */
public final class CloudflareD1TimeTravel {
    // Formats instants with exactly three fraction digits.
    private static final DateTimeFormatter UTC_TIMESTAMP = new DateTimeFormatterBuilder()
            .appendInstant(3)
            .toFormatter();

    private CloudflareD1TimeTravel() {}

    /** Retrieves the Time Travel bookmark for the requested instant. */
    public static String bookmark(DBRProgressMonitor monitor, CloudflareD1Catalog catalog, Instant timestamp)
            throws DBException {
        // A new client is built from the actual connection configuration on every call.
        return CloudflareD1ConnectionAdapter.run(monitor, () -> new Client(
                catalog.getDataSource().getContainer().getActualConnectionConfiguration()).bookmark(catalog.requireDatabaseId(), timestamp));
    }

    /**
     * Restores the database to either a timestamp or a bookmark; exactly one of them must be given.
     */
    public static RestoreResult restore(
            DBRProgressMonitor monitor,
            CloudflareD1Catalog catalog,
            Instant timestamp,
            String bookmark) throws DBException {
        // Exactly one of timestamp or bookmark is required; a blank bookmark counts as absent.
        if ((timestamp == null) == ((bookmark == null) || bookmark.isBlank())) {
            // Both given, or both missing, fails; a timestamp with a blank bookmark is accepted.
            throw new DBException(CloudflareD1TimeTravelMessages.error_restore_point);
        }
        // Close contexts bound to the database before restoring it.
        catalog.getDataSource().closeCatalogContexts(monitor, catalog.requireDatabaseId());
        // Send only the selected restore representation.
        var result = CloudflareD1ConnectionAdapter.run(monitor, () -> new Client(
        catalog.getDataSource().getContainer().getActualConnectionConfiguration()).restore(
        catalog.requireDatabaseId(), timestamp != null ? "timestamp" : "bookmark", timestamp != null ? timestamp.toString() : bookmark));
        // Drop cached metadata of the restored database.
        catalog.getDataSource().invalidateCatalogCaches(monitor, catalog);
        return result;
    }

    /** Parses an ISO-8601 UTC instant. */
    public static Instant parseUtcTimestamp(String value) {
        // Surrounding whitespace is ignored; malformed text throws DateTimeParseException, and
        // null throws NullPointerException.
        return Instant.parse(value.trim());
    }

    public static String formatUtcTimestamp(Instant value) {
        // Always three fraction digits, so a time of 12:00:05 is written as 12:00:05.000Z.
        return UTC_TIMESTAMP.format(value);
    }

    public static Instant utcDateTime(int year, int month, int day, int hour, int minute, int second) {
        // The fields are read as UTC, not in the local zone; out-of-range values throw
        // DateTimeException.
        return LocalDateTime.of(year, month, day, hour, minute, second).toInstant(ZoneOffset.UTC);
    }

    public record RestoreResult(String bookmark, String previousBookmark, String message) {}

    static class Client extends CloudflareD1AdminClient {
        Client(DBPConnectionConfiguration configuration) throws SQLException { super(configuration); }

        String bookmark(String databaseId, Instant timestamp) throws SQLException {
            // A null timestamp sends no query parameter.
            var result = requiredResult(request("GET", endpoint(databaseId, "bookmark", "timestamp", timestamp == null ? null : timestamp.toString()), null), "bookmark");
            return requireBookmark(result, "bookmark");
        }

        RestoreResult restore(String databaseId, String queryName, String queryValue) throws SQLException {
            // queryName is either "timestamp" or "bookmark", as chosen by restore.
            var result = requiredResult(request("POST", endpoint(databaseId, "restore", queryName, queryValue), null), "restore");
            return new RestoreResult(
            requireBookmark(result, "restore"),
            string(result, "previous_bookmark"),
            string(result, "message"));
        }

        private String endpoint(String databaseId, String action, String queryName, String queryValue)
                throws SQLException {
            var endpoint = databaseEndpoint(databaseId) + "/time_travel/" + action;
            if (queryValue == null) {
                return endpoint;
            }
            // Only the value is URL-encoded, so a ":" in a timestamp becomes %3A; the parameter
            // name must already be URL-safe.
            return endpoint + "?" + queryName + "=" + URLEncoder.encode(queryValue, StandardCharsets.UTF_8);
        }

        private static String requireBookmark(JsonObject result, String operation) throws SQLException {
            var bookmark = string(result, "bookmark");
            if ((bookmark == null) || bookmark.isBlank()) {
                // A reply without a non-blank bookmark counts as invalid, even when the request
                // succeeded.
                throw invalidResponse(operation);
            }
            return bookmark;
        }
    }
}
