// Stand-in for the N1QL query service of a Couchbase Server cluster, which CouchbaseMock lacks: it
// runs the few N1QL forms that the connector sends over the mock's documents and its own index list.
package com.renritor.stubs.couchbase;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.couchbase.mock.Bucket;
import com.couchbase.mock.CouchbaseMock;
import com.couchbase.mock.deps.org.apache.http.HttpEntityEnclosingRequest;
import com.couchbase.mock.deps.org.apache.http.HttpRequest;
import com.couchbase.mock.deps.org.apache.http.HttpResponse;
import com.couchbase.mock.deps.org.apache.http.protocol.HttpContext;
import com.couchbase.mock.deps.org.apache.http.protocol.HttpRequestHandler;
import com.couchbase.mock.deps.org.apache.http.util.EntityUtils;
import com.couchbase.mock.httpio.HandlerUtil;
import com.couchbase.mock.memcached.Item;
import com.couchbase.mock.memcached.Storage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * Runs, over the documents of the mock's buckets:
 * <pre>
 * SELECT * | COUNT(*) [AS a] | path [AS a], ... FROM keyspace [WHERE cond] [ORDER BY path [ASC|DESC], ...] [LIMIT n] [OFFSET n]
 * CREATE PRIMARY INDEX [name] ON keyspace
 * CREATE INDEX name ON keyspace(path, ...)
 * </pre>
 * where keyspace is a bucket or system:indexes, and cond compares paths and literals with
 * = == != &lt;&gt; &lt; &lt;= &gt; &gt;=, joined by AND, OR, NOT and parentheses.
 */
public class N1qlService implements HttpRequestHandler {

    private static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    private static final Pattern TOKEN = Pattern.compile(
        "\\s*(?:`([^`]*)`|'((?:[^']|'')*)'|\"((?:[^\"]|\"\")*)\"|(-?\\d+(?:\\.\\d+)?)|([A-Za-z_$][A-Za-z0-9_$]*)|(<=|>=|!=|<>|==|[=<>(),*.:\\[\\]]))");
    private static final Object MISSING = new Object();

    private final CouchbaseMock mock;
    private final List<Map<String, Object>> indexes = new ArrayList<>();

    public N1qlService(CouchbaseMock mock) {
        this.mock = mock;
    }

    static Object parse(String json) {
        return GSON.fromJson(json, Object.class);
    }

    static String toJson(Object value) {
        return GSON.toJson(value);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws IOException {
        String statement = null;
        if (request instanceof HttpEntityEnclosingRequest withBody) {
            String body = EntityUtils.toString(withBody.getEntity(), StandardCharsets.UTF_8);
            statement = body.startsWith("{") ? (String) ((Map<?, ?>) parse(body)).get("statement")
                : HandlerUtil.getQueryParams(body).get("statement");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("requestID", UUID.randomUUID().toString());
        try {
            List<Object> results = execute(statement);
            answer.put("results", results);
            answer.put("status", "success");
            // The timings are always the fixed text 0s in this stub, where Couchbase Server
            // reports the measured durations.
            answer.put("metrics", Map.of("elapsedTime", "0s", "executionTime", "0s", "resultCount", results.size()));
        } catch (IllegalArgumentException e) {
            // Every failure gets code 3000 in this stub, a missing keyspace included; Couchbase
            // Server gives 3000 to syntax errors and other codes to other failures.
            answer.put("errors", List.of(Map.of("code", 3000, "msg", e.getMessage())));
            answer.put("status", "fatal");
        }
        HandlerUtil.makeJsonResponse(response, toJson(answer));
    }

    /** Runs one statement and gives its result rows. */
    public synchronized List<Object> execute(String statement) {
        if (statement == null) {
            throw new IllegalArgumentException("No statement");
        }
        Parser parser = new Parser(statement);
        List<Object> rows = parser.accept("CREATE") ? createIndex(parser) : select(parser);
        if (!parser.atEnd()) {
            throw new IllegalArgumentException("syntax error - at " + parser.peek());
        }
        return rows;
    }

    private List<Object> createIndex(Parser parser) {
        boolean primary = parser.accept("PRIMARY");
        parser.expect("INDEX");
        String name = parser.peek().equalsIgnoreCase("ON") ? "#primary" : parser.name();
        parser.expect("ON");
        String keyspace = parser.name();
        if (!mock.getBuckets().containsKey(keyspace)) {
            throw new IllegalArgumentException("Keyspace not found in CB datastore: default:" + keyspace);
        }
        List<Object> keys = new ArrayList<>();
        if (!primary) {
            parser.expect("(");
            do {
                keys.add("`" + String.join("`.`", parser.path()) + "`");
            } while (parser.accept(","));
            parser.expect(")");
        }
        // The index type after USING is read and dropped, and the record below always says gsi;
        // Couchbase Server keeps the type that was named.
        if (parser.accept("USING")) {
            parser.name();
        }
        Map<String, Object> index = new LinkedHashMap<>();
        index.put("id", UUID.randomUUID().toString());
        index.put("name", name);
        index.put("keyspace_id", keyspace);
        index.put("namespace_id", "default");
        index.put("index_key", keys);
        index.put("is_primary", primary);
        index.put("state", "online");
        index.put("using", "gsi");
        // A name already in the list is added again here, while Couchbase Server refuses a second
        // index of the same name on a keyspace.
        indexes.add(index);
        return List.of();
    }

    private List<Object> select(Parser parser) {
        parser.expect("SELECT");
        List<String[]> paths = new ArrayList<>();
        List<String> aliases = new ArrayList<>();
        boolean all = parser.accept("*");
        boolean count = false;
        if (!all && parser.accept("COUNT")) {
            parser.expect("(");
            parser.expect("*");
            parser.expect(")");
            count = true;
            aliases.add(parser.accept("AS") ? parser.name() : "$1");
        }
        while (!all && !count) {
            String[] path = parser.path();
            paths.add(path);
            aliases.add(parser.accept("AS") ? parser.name() : path[path.length - 1]);
            if (!parser.accept(",")) {
                break;
            }
        }
        parser.expect("FROM");
        String keyspace = parser.name();
        if (parser.accept(":")) {
            keyspace = keyspace + ":" + parser.name();
        }
        List<Map<String, Object>> documents = documents(keyspace);
        String alias = keyspace.equals("system:indexes") ? "indexes" : keyspace;
        Condition where = parser.accept("WHERE") ? parser.condition(alias) : document -> true;
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> document : documents) {
            if (where.test(document)) {
                matching.add(document);
            }
        }
        if (parser.accept("ORDER")) {
            parser.expect("BY");
            Comparator<Map<String, Object>> order = null;
            do {
                String[] path = parser.path(alias);
                if (count) {
                    throw new IllegalArgumentException("Expression must be a group key or aggregate: " + String.join(".", path));
                }
                Comparator<Map<String, Object>> key = (a, b) -> collate(value(a, path), value(b, path));
                if (parser.accept("DESC")) {
                    key = key.reversed();
                } else {
                    parser.accept("ASC");
                }
                order = order == null ? key : order.thenComparing(key);
            } while (parser.accept(","));
            matching.sort(order);
        }
        long limit = Long.MAX_VALUE;
        long offset = 0;
        for (int clause = 0; clause < 2; clause++) {
            if (parser.accept("LIMIT")) {
                limit = parser.number();
            } else if (parser.accept("OFFSET")) {
                offset = parser.number();
            }
        }
        if (count) {
            return List.of(Map.of(aliases.get(0), (long) matching.size()));
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> document : matching.subList((int) Math.min(offset, matching.size()), matching.size())) {
            if (rows.size() >= limit) {
                break;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            if (all) {
                row.put(alias, document);
            }
            for (int i = 0; i < paths.size(); i++) {
                Object value = value(document, paths.get(i));
                if (value != MISSING) {
                    row.put(aliases.get(i), value);
                }
            }
            rows.add(row);
        }
        return rows;
    }

    /** The documents of a bucket in key order, or the index list. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> documents(String keyspace) {
        if (keyspace.equals("system:indexes")) {
            return new ArrayList<>(indexes);
        }
        Bucket bucket = mock.getBuckets().get(keyspace);
        if (bucket == null) {
            throw new IllegalArgumentException("Keyspace not found in CB datastore: default:" + keyspace);
        }
        Map<String, Map<String, Object>> byKey = new TreeMap<>();
        for (Item item : bucket.getMasterItems(Storage.StorageType.CACHE)) {
            if (parse(new String(item.getValue(), StandardCharsets.UTF_8)) instanceof Map<?, ?> document) {
                byKey.put(item.getKeySpec().key, (Map<String, Object>) document);
            }
        }
        return new ArrayList<>(byKey.values());
    }

    private static Object value(Object document, String[] path) {
        Object value = document;
        for (String name : path) {
            if (!(value instanceof Map<?, ?> map) || !map.containsKey(name)) {
                return MISSING;
            }
            value = map.get(name);
        }
        return value;
    }

    /** The N1QL order of values: missing, null, false, true, numbers, strings, arrays, objects. */
    private static int collate(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        } else if (a instanceof Number x && b instanceof Number y) {
            return Double.compare(x.doubleValue(), y.doubleValue());
        } else if (a instanceof Boolean x && b instanceof Boolean y) {
            return x.compareTo(y);
        } else if (a instanceof String x && b instanceof String y) {
            return x.compareTo(y);
        }
        // Two arrays, or two objects, always compare as equal in this stub, where N1QL compares
        // arrays element by element and objects by their fields.
        return 0;
    }

    private static int rank(Object value) {
        return value == MISSING ? 0 : value == null ? 1 : value instanceof Boolean ? 2 : value instanceof Number ? 3
            : value instanceof String ? 4 : value instanceof List ? 5 : 6;
    }

    private interface Condition {
        boolean test(Map<String, Object> document);
    }

    /** Reads the tokens of a statement. */
    private static final class Parser {

        private final List<String> tokens = new ArrayList<>();
        private final List<Boolean> quoted = new ArrayList<>();
        private int position;

        Parser(String text) {
            Matcher matcher = TOKEN.matcher(text);
            int end = 0;
            while (matcher.find() && matcher.start() == end) {
                end = matcher.end();
                for (int group = 1; group <= 6; group++) {
                    if (matcher.group(group) != null) {
                        String token = matcher.group(group);
                        tokens.add(group == 2 ? token.replace("''", "'") : group == 3 ? token.replace("\"\"", "\"") : token);
                        quoted.add(group <= 3);
                        if (group == 2 || group == 3) {
                            quoted.set(quoted.size() - 1, null);
                        }
                    }
                }
            }
            if (!text.substring(end).isBlank()) {
                throw new IllegalArgumentException("syntax error - at " + text.substring(end).trim());
            }
        }

        boolean atEnd() {
            return position >= tokens.size() || tokens.get(position).equals(";") && position == tokens.size() - 1;
        }

        String peek() {
            return position < tokens.size() ? tokens.get(position) : "end of input";
        }

        /** Takes the next token when it is the given word or sign (not quoted). */
        boolean accept(String word) {
            if (position < tokens.size() && Boolean.FALSE.equals(quoted.get(position)) && tokens.get(position).equalsIgnoreCase(word)) {
                position++;
                return true;
            }
            return false;
        }

        void expect(String word) {
            if (!accept(word)) {
                throw new IllegalArgumentException("syntax error - at " + peek() + " (" + word + " expected)");
            }
        }

        String name() {
            if (position >= tokens.size() || quoted.get(position) == null || !Character.isJavaIdentifierStart(peek().charAt(0)) && !quoted.get(position)) {
                throw new IllegalArgumentException("syntax error - at " + peek() + " (a name expected)");
            }
            return tokens.get(position++);
        }

        long number() {
            try {
                return Long.parseLong(tokens.get(position++));
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("syntax error - at " + tokens.get(position - 1) + " (a number expected)");
            }
        }

        String[] path() {
            List<String> names = new ArrayList<>();
            do {
                names.add(name());
            } while (accept("."));
            return names.toArray(new String[0]);
        }

        /** A path, less its first name when that is the keyspace's alias. */
        String[] path(String alias) {
            String[] names = path();
            return names.length > 1 && names[0].equals(alias) ? java.util.Arrays.copyOfRange(names, 1, names.length) : names;
        }

        Condition condition(String alias) {
            Condition left = conjunction(alias);
            while (accept("OR")) {
                Condition first = left;
                Condition second = conjunction(alias);
                left = document -> first.test(document) || second.test(document);
            }
            return left;
        }

        private Condition conjunction(String alias) {
            Condition left = negation(alias);
            while (accept("AND")) {
                Condition first = left;
                Condition second = negation(alias);
                left = document -> first.test(document) && second.test(document);
            }
            return left;
        }

        private Condition negation(String alias) {
            if (accept("NOT")) {
                Condition inner = negation(alias);
                return document -> !inner.test(document);
            }
            if (accept("(")) {
                Condition inner = condition(alias);
                expect(")");
                return inner;
            }
            java.util.function.Function<Map<String, Object>, Object> left = operand(alias);
            String operator = peek();
            if (!List.of("=", "==", "!=", "<>", "<", "<=", ">", ">=").contains(operator)) {
                throw new IllegalArgumentException("syntax error - at " + operator + " (a comparison expected)");
            }
            position++;
            java.util.function.Function<Map<String, Object>, Object> right = operand(alias);
            return document -> {
                Object a = left.apply(document);
                Object b = right.apply(document);
                // A comparison with a MISSING or NULL operand is plain false in this stub, while
                // N1QL yields MISSING or NULL, which NOT keeps. So NOT (x = 1) drops a document
                // without x in Couchbase Server but matches it here.
                if (rank(a) != rank(b) || a == MISSING || a == null) {
                    return false;
                }
                int order = collate(a, b);
                return switch (operator) {
                    case "=", "==" -> order == 0;
                    case "!=", "<>" -> order != 0;
                    case "<" -> order < 0;
                    case "<=" -> order <= 0;
                    case ">" -> order > 0;
                    default -> order >= 0;
                };
            };
        }

        private java.util.function.Function<Map<String, Object>, Object> operand(String alias) {
            if (position < tokens.size() && quoted.get(position) == null) {
                String text = tokens.get(position++);
                return document -> text;
            }
            String token = peek();
            if (token.matches("-?\\d+(\\.\\d+)?")) {
                position++;
                Number number = token.contains(".") ? (Number) Double.valueOf(token) : (Number) Long.valueOf(token);
                return document -> number;
            }
            for (Object[] literal : new Object[][] {{"TRUE", true}, {"FALSE", false}, {"NULL", null}}) {
                if (accept((String) literal[0])) {
                    return document -> literal[1];
                }
            }
            String[] path = path(alias);
            return document -> value(document, path);
        }
    }
}
