// Stand-in for the host platform: the HTTP client of Cloudflare's D1 account API. The API base URL is
// the connection's URL, the account id its server name, the API token its password.
package org.jkiss.dbeaver.ext.cloudflare.d1.model;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.utils.CommonUtils;

public class CloudflareD1Client {

    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private final String apiUrl;
    private final String accountId;
    private final String apiToken;

    public CloudflareD1Client(DBPConnectionConfiguration configuration) throws SQLException {
        this.apiUrl = configuration.getUrl();
        this.accountId = configuration.getServerName();
        this.apiToken = configuration.getUserPassword();
        if (CommonUtils.isEmpty(apiUrl) || CommonUtils.isEmpty(accountId)) {
            throw new SQLException("Cloudflare D1 needs the API URL (url) and the account id (server)", "08001");
        }
    }

    /** Sends the request and gives the API's reply; an HTTP or API error fails with the API's messages. */
    protected JsonObject request(String method, String endpoint, JsonObject body) throws SQLException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(apiUrl + endpoint))
            .header("Authorization", "Bearer " + CommonUtils.notEmpty(apiToken))
            .header("Content-Type", "application/json")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()))
            .build();
        HttpResponse<String> response;
        try {
            response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new SQLException("Cloudflare D1 API not reached: " + e.getMessage(), "08001", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException("Cloudflare D1 API call interrupted", "08001", e);
        }
        JsonObject reply;
        try {
            reply = JsonParser.parseString(response.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            throw invalidResponse(method + " " + endpoint);
        }
        if (response.statusCode() >= 300 || !reply.has("success") || !reply.get("success").getAsBoolean()) {
            List<String> errors = new ArrayList<>();
            if (reply.get("errors") != null && reply.get("errors").isJsonArray()) {
                reply.getAsJsonArray("errors").forEach(error -> errors.add(string(error.getAsJsonObject(), "message")));
            }
            throw new SQLException("Cloudflare D1 API error (HTTP " + response.statusCode() + "): " + String.join("; ", errors));
        }
        return reply;
    }

    protected String databasesEndpoint() {
        return "/accounts/" + accountId + "/d1/database";
    }

    protected String databaseEndpoint(String databaseId) {
        return databasesEndpoint() + "/" + databaseId;
    }

    /** The databases of the account. */
    public List<CloudflareD1Database> listDatabases() throws SQLException {
        JsonElement result = request("GET", databasesEndpoint(), null).get("result");
        if (result == null || !result.isJsonArray()) {
            throw invalidResponse("database list");
        }
        List<CloudflareD1Database> databases = new ArrayList<>();
        for (JsonElement database : result.getAsJsonArray()) {
            databases.add(database(database.getAsJsonObject(), "database list"));
        }
        return databases;
    }

    protected CloudflareD1Database databaseResult(JsonObject reply, String operation) throws SQLException {
        return database(requiredResult(reply, operation), operation);
    }

    protected JsonObject requiredResult(JsonObject reply, String operation) throws SQLException {
        JsonElement result = reply.get("result");
        if (result == null || !result.isJsonObject()) {
            throw invalidResponse(operation);
        }
        return result.getAsJsonObject();
    }

    private static CloudflareD1Database database(JsonObject result, String operation) throws SQLException {
        String uuid = string(result, "uuid");
        if (uuid == null) {
            throw invalidResponse(operation);
        }
        String mode = result.get("read_replication") instanceof JsonObject replication ? string(replication, "mode") : null;
        return new CloudflareD1Database(uuid, string(result, "name"), string(result, "jurisdiction"),
            mode == null ? null : CloudflareD1ConnectionAdapter.ReplicationMode.valueOf(mode.toUpperCase(Locale.ROOT)));
    }

    public static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static SQLException invalidResponse(String operation) {
        return new SQLException("Invalid Cloudflare D1 API response to the " + operation);
    }
}
