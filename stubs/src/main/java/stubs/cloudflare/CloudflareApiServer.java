// Stand-in for Cloudflare's account API, which can't be had here: the D1 endpoints the parts call
// (list, details, create, delete, read replication, Time Travel bookmark and restore), answered from
// databases and their bookmarks kept in memory. Each change is printed.
package stubs.cloudflare;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CloudflareApiServer {

    private static final Set<String> JURISDICTIONS = Set.of("eu", "fedramp");
    private static final Set<String> LOCATIONS = Set.of("wnam", "enam", "weur", "eeur", "apac", "oc");
    private static final Set<String> MODES = Set.of("auto", "disabled");

    /** A point of a database's history: its data version, and when it began. */
    private record Bookmark(String id, Instant time) {
    }

    private static final class Database {
        final String uuid = UUID.randomUUID().toString();
        final String name;
        final String jurisdiction;
        final String location;
        final Instant created = Instant.now();
        final List<Bookmark> bookmarks = new ArrayList<>();
        String mode = "disabled";

        Database(String name, String jurisdiction, String location) {
            this.name = name;
            this.jurisdiction = jurisdiction;
            this.location = location;
            addBookmark();
        }

        /**
         * Bookmarks are added only when a database is created and on each restore, since no data
         * is kept here; in D1 every write to a database moves it on to a new bookmark.
         */
        Bookmark addBookmark() {
            Instant now = Instant.now();
            Bookmark bookmark = new Bookmark(String.format("%08x-%013x-%s", bookmarks.size() + 1, now.toEpochMilli(), uuid.substring(0, 8)), now);
            bookmarks.add(bookmark);
            return bookmark;
        }

        Bookmark current() {
            return bookmarks.getLast();
        }

        /**
         * Cloudflare's database details also carry figures such as file size and table count,
         * which this stub leaves out.
         */
        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("uuid", uuid);
            json.addProperty("name", name);
            json.addProperty("created_at", created.toString());
            json.addProperty("version", "production");
            json.addProperty("jurisdiction", jurisdiction);
            json.addProperty("primary_location_hint", location);
            JsonObject replication = new JsonObject();
            replication.addProperty("mode", mode);
            json.add("read_replication", replication);
            return json;
        }
    }

    /** A refused request: its HTTP status and message. */
    private static final class ApiError extends Exception {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Map<String, Database> databases = new LinkedHashMap<>();
    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public CloudflareApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/client/v4/accounts/", this::handle);
        server.start();
    }

    /** The API base URL, the connection's url setting. */
    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/client/v4";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a database, as the account's owner would in Cloudflare's dashboard; gives its id. */
    public synchronized String addDatabase(String name) {
        Database database = new Database(name, null, null);
        databases.put(database.uuid, database);
        System.out.println("D1 created database " + name + " (" + database.uuid + ")");
        return database.uuid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            reply.add("result", answer(exchange));
            reply.addProperty("success", true);
            reply.add("errors", new JsonArray());
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("code", 7000 + e.status);
            error.addProperty("message", e.getMessage());
            JsonArray errors = new JsonArray();
            errors.add(error);
            reply.add("result", JsonNull.INSTANCE);
            reply.addProperty("success", false);
            reply.add("errors", errors);
        }
        reply.add("messages", new JsonArray());
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Path after the account: d1/database[/ID[/time_travel/(bookmark|restore)]]. */
    private synchronized JsonElement answer(HttpExchange exchange) throws ApiError, IOException {
        // The account id in the path is never checked, and no Authorization header is needed;
        // Cloudflare's API refuses any request without a valid API token.
        String[] path = exchange.getRequestURI().getPath().substring("/client/v4/accounts/".length()).split("/");
        String method = exchange.getRequestMethod();
        if (path.length < 3 || !path[1].equals("d1") || !path[2].equals("database")) {
            throw new ApiError(404, "No route for " + exchange.getRequestURI().getPath());
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.length == 3) {
            if (method.equals("GET")) {
                // The whole list comes back in one reply, with no paging and no result_info;
                // Cloudflare's list is paged by page and per_page and can filter by name.
                JsonArray list = new JsonArray();
                databases.values().forEach(database -> list.add(database.toJson()));
                return list;
            }
            if (method.equals("POST")) {
                return create(body(exchange)).toJson();
            }
        } else {
            Database database = databases.get(path[3]);
            if (database == null) {
                throw new ApiError(404, "No database " + path[3]);
            }
            if (path.length == 4 && method.equals("GET")) {
                return database.toJson();
            }
            if (path.length == 4 && method.equals("DELETE")) {
                databases.remove(database.uuid);
                System.out.println("D1 deleted database " + database.name + " (" + database.uuid + ")");
                return JsonNull.INSTANCE;
            }
            if (path.length == 4 && (method.equals("PUT") || method.equals("PATCH"))) {
                return setReplication(database, body(exchange)).toJson();
            }
            if (path.length == 6 && path[4].equals("time_travel") && path[5].equals("bookmark") && method.equals("GET")) {
                JsonObject result = new JsonObject();
                result.addProperty("bookmark", (query.containsKey("timestamp") ? at(database, query.get("timestamp")) : database.current()).id());
                return result;
            }
            if (path.length == 6 && path[4].equals("time_travel") && path[5].equals("restore") && method.equals("POST")) {
                return restore(database, query);
            }
        }
        // Other D1 routes, such as the query endpoints Cloudflare serves under a database, get 405
        // here.
        throw new ApiError(405, method + " is not supported on " + exchange.getRequestURI().getPath());
    }

    private Database create(JsonObject body) throws ApiError {
        String name = string(body, "name");
        String jurisdiction = string(body, "jurisdiction");
        String location = string(body, "primary_location_hint");
        if (name == null || name.isBlank()) {
            throw new ApiError(400, "A database name is required");
        }
        if (databases.values().stream().anyMatch(database -> database.name.equals(name))) {
            throw new ApiError(400, "A database named " + name + " already exists");
        }
        if (jurisdiction != null && !JURISDICTIONS.contains(jurisdiction)) {
            throw new ApiError(400, "Unknown jurisdiction " + jurisdiction);
        }
        if (location != null && (!LOCATIONS.contains(location) || jurisdiction != null)) {
            throw new ApiError(400, "Location hint " + location + " is unknown or given with a jurisdiction");
        }
        Database database = new Database(name, jurisdiction, location);
        databases.put(database.uuid, database);
        System.out.println("D1 created database " + name + " (" + database.uuid + ") jurisdiction=" + jurisdiction + " location=" + location);
        return database;
    }

    private Database setReplication(Database database, JsonObject body) throws ApiError {
        String mode = body.get("read_replication") instanceof JsonObject replication ? string(replication, "mode") : null;
        if (mode == null || !MODES.contains(mode)) {
            throw new ApiError(400, "read_replication.mode must be auto or disabled");
        }
        database.mode = mode;
        System.out.println("D1 database " + database.name + " read replication " + mode);
        return database;
    }

    /** The bookmark in force at the time: the last one that began at or before it. */
    private static Bookmark at(Database database, String timestamp) throws ApiError {
        Instant time;
        try {
            time = Instant.parse(timestamp);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "Invalid timestamp " + timestamp);
        }
        // Any time from the database's creation up to now is accepted; D1 Time Travel reaches back
        // only 30 days on a paid plan and 7 on the free one.
        if (time.isBefore(database.created) || time.isAfter(Instant.now())) {
            throw new ApiError(400, "No bookmark for " + timestamp + ": the database has no data then");
        }
        Bookmark found = database.bookmarks.getFirst();
        for (Bookmark bookmark : database.bookmarks) {
            if (!bookmark.time().isAfter(time)) {
                found = bookmark;
            }
        }
        return found;
    }

    private static JsonObject restore(Database database, Map<String, String> query) throws ApiError {
        if (query.containsKey("timestamp") == query.containsKey("bookmark")) {
            throw new ApiError(400, "Give either a timestamp or a bookmark");
        }
        Bookmark target = query.containsKey("timestamp") ? at(database, query.get("timestamp"))
            : database.bookmarks.stream().filter(bookmark -> bookmark.id().equals(query.get("bookmark"))).findFirst()
                .orElseThrow(() -> new ApiError(400, "No bookmark " + query.get("bookmark") + " in database " + database.name));
        Bookmark previous = database.current();
        // No data is rolled back here: a restore only appends a new bookmark, whereas in D1 it
        // returns the database's data to the target point.
        Bookmark restored = database.addBookmark();
        System.out.println("D1 database " + database.name + " restored to bookmark " + target.id() + " (was " + previous.id()
            + ", now " + restored.id() + ")");
        JsonObject result = new JsonObject();
        result.addProperty("bookmark", restored.id());
        result.addProperty("previous_bookmark", previous.id());
        result.addProperty("message", "Restored database " + database.name + " to bookmark " + target.id());
        return result;
    }

    private static JsonObject body(HttpExchange exchange) throws ApiError, IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(400, "The body must be a JSON object");
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** PORT [DATABASE...]: serves until stopped, with the named databases already there. */
    public static void main(String[] args) throws IOException {
        CloudflareApiServer server = new CloudflareApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            server.addDatabase(args[i]);
        }
        System.out.println("Cloudflare API stand-in at " + server.getUrl());
    }
}
