/*
 * Adds the database management REST calls to the D1 HTTP client: reading details, creating,
 * deleting and changing read replication. Each method builds the endpoint and, where needed, a
 * JSON body, then sends it through the inherited request method. Except for deletion, the response
 * is turned into a CloudflareD1Database by databaseResult, whose last argument names the
 * operation.
 */
package com.renritor.db.cloudflare.d1.model;

import com.google.gson.JsonObject;

import java.sql.SQLException;
import java.util.Locale;

import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Client;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1ConnectionAdapter;
import org.jkiss.dbeaver.ext.cloudflare.d1.model.CloudflareD1Database;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;

/** Administrative extension of D1's HTTP client. */
public class CloudflareD1AdminClient extends CloudflareD1Client {
    protected CloudflareD1AdminClient(DBPConnectionConfiguration configuration) throws SQLException {
        super(configuration);
    }

    CloudflareD1Database details(String databaseId) throws SQLException {
        return databaseResult(request("GET", databaseEndpoint(databaseId), null), "database details"); //$NON-NLS-1$
    }

    CloudflareD1Database createDatabase(String name, CloudflareD1Administration.CreateOptions options)
            throws SQLException {
        // A blank name is refused locally with SQLState 42000 instead of being sent.
        if (name.isBlank()) {
            throw new SQLException("Cloudflare D1 database name must not be blank", "42000");
        }
        var body = new JsonObject();
        body.addProperty("name", name); //$NON-NLS-1$
        // A null or blank placement value is left out of the body entirely rather than sent as an
        // empty string.
        addNonBlank(body, "jurisdiction", options.jurisdiction()); //$NON-NLS-1$
        addNonBlank(body, "primary_location_hint", options.primaryLocationHint()); //$NON-NLS-1$
        return databaseResult(request("POST", databasesEndpoint(), body), "database creation"); //$NON-NLS-1$
    }

    void deleteDatabase(String databaseId) throws SQLException {
        // The response body is not read; a failure shows up only as an exception from request.
        request("DELETE", databaseEndpoint(databaseId), null); //$NON-NLS-1$
    }

    CloudflareD1Database setReadReplication(
            String databaseId,
            CloudflareD1ConnectionAdapter.ReplicationMode mode
    ) throws SQLException {
        var replication = new JsonObject();
        // Locale.ROOT keeps the lowercasing independent of the default locale. The body becomes
        // {"read_replication":{"mode":"<constant name in lower case>"}}.
        replication.addProperty("mode", mode.name().toLowerCase(Locale.ROOT)); //$NON-NLS-1$
        var body = new JsonObject();
        body.add("read_replication", replication); //$NON-NLS-1$
        return databaseResult(request("PUT", databaseEndpoint(databaseId), body), "read-replication update"); //$NON-NLS-1$
    }

    private static void addNonBlank(JsonObject object, String name, String value) {
        if (value != null && !value.isBlank()) {
            object.addProperty(name, value);
        }
    }
}
