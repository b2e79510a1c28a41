// Stand-in for Google's Sheets and Drive REST APIs (which can't be had): a JDK HttpServer that holds
// spreadsheets in memory (cells typed as values or formulas), calculates the formulas, and answers
// the few calls the Google Sheets driver makes, for the one bearer token it is started with.
package com.renritor.stubs.googlesheets;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class GoogleSheetsApiServer {

    private final HttpServer server;
    private final String token;
    /** The spreadsheets as the data file gives them: id, name, canEdit, sheets (sheetId, title, rows). */
    private final List<Map<String, Object>> spreadsheets;
    private final Gson gson = new Gson();

    @SuppressWarnings("unchecked")
    private GoogleSheetsApiServer(int port, String token, String data) throws IOException {
        this.token = token;
        this.spreadsheets = (List<Map<String, Object>>) new Gson().fromJson(data, Map.class).get("spreadsheets");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the spreadsheets of the JSON text on the port (0: any free one) for the token. */
    public static GoogleSheetsApiServer start(int port, String token, String data) throws IOException {
        return new GoogleSheetsApiServer(port, token, data);
    }

    /** PORT TOKEN DATA_FILE */
    public static void main(String[] args) throws IOException {
        GoogleSheetsApiServer started = start(Integer.parseInt(args[0]), args[1], Files.readString(Path.of(args[2])));
        System.out.println("Google Sheets API stand-in on http://localhost:" + started.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED"));
        } else if (path.equals("/drive/v3/files")) {
            // Every spreadsheet is listed in one page whatever the query string asks, where the
            // Drive API filters by its q parameter and pages its results.
            List<Object> files = new ArrayList<>();
            for (Map<String, Object> spreadsheet : spreadsheets) {
                files.add(Map.of("id", spreadsheet.get("id"), "name", spreadsheet.get("name"),
                    "capabilities", Map.of("canEdit", spreadsheet.get("canEdit"))));
            }
            reply(exchange, 200, Map.of("files", files));
        } else if (parts.length >= 4 && path.startsWith("/v4/spreadsheets/") && spreadsheet(parts[3]) == null) {
            reply(exchange, 404, error(404, "Requested entity was not found.", "NOT_FOUND"));
        } else if (parts.length == 4) {
            List<Object> sheets = new ArrayList<>();
            for (Map<?, ?> sheet : sheets(spreadsheet(parts[3]))) {
                sheets.add(Map.of("properties", Map.of("sheetId", ((Number) sheet.get("sheetId")).intValue(), "title", sheet.get("title"))));
            }
            reply(exchange, 200, Map.of("spreadsheetId", parts[3], "sheets", sheets));
        } else if (parts.length == 6 && parts[4].equals("values")) {
            // The whole last segment is taken as a sheet title, so an A1 range such as
            // Sheet1!A1:B2 gets the 400 reply below, where the Sheets API returns the cells of
            // that range.
            String title = URLDecoder.decode(parts[5], StandardCharsets.UTF_8).replaceAll("^'(.*)'$", "$1").replace("''", "'");
            Map<?, ?> sheet = sheets(spreadsheet(parts[3])).stream().filter(each -> title.equals(each.get("title"))).findFirst().orElse(null);
            String query = exchange.getRequestURI().getQuery();
            String render = query != null && query.contains("valueRenderOption=") ? query.replaceAll(".*valueRenderOption=(\\w+).*", "$1") : "FORMATTED_VALUE";
            if (sheet == null) {
                reply(exchange, 400, error(400, "Unable to parse range: " + title, "INVALID_ARGUMENT"));
            } else {
                reply(exchange, 200, Map.of("range", title, "majorDimension", "ROWS", "values", render((List<?>) sheet.get("rows"), render)));
            }
        } else {
            reply(exchange, 404, error(404, "Not found: " + path, "NOT_FOUND"));
        }
    }

    private Map<String, Object> spreadsheet(String id) {
        return spreadsheets.stream().filter(each -> id.equals(each.get("id"))).findFirst().orElse(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<?, ?>> sheets(Map<String, Object> spreadsheet) {
        return (List<Map<?, ?>>) spreadsheet.get("sheets");
    }

    /** The rows as typed (FORMULA), calculated (UNFORMATTED_VALUE) or shown as text (FORMATTED_VALUE). */
    private static List<List<Object>> render(List<?> rows, String render) {
        List<List<Object>> result = new ArrayList<>();
        for (Object row : rows) {
            List<Object> cells = new ArrayList<>();
            for (Object cell : (List<?>) row) {
                Object value = render.equals("FORMULA") ? cell : new Formula(rows).value(cell);
                cells.add(render.equals("FORMATTED_VALUE") ? format(value) : value);
            }
            result.add(cells);
        }
        return result;
    }

    private static String format(Object value) {
        if (value instanceof Double number && number == Math.rint(number) && !number.isInfinite()) {
            return String.valueOf(number.longValue());
        }
        return value instanceof Boolean bool ? bool.toString().toUpperCase() : String.valueOf(value);
    }

    private static Map<String, Object> error(int code, String message, String status) {
        return Map.of("error", Map.of("code", code, "message", message, "status", status));
    }

    private void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Calculates a formula: numbers, cell references (A1), + - * / and parentheses, and SUM(A1:B2). */
    private static final class Formula {

        private final List<?> rows;
        private String text;
        private int at;

        Formula(List<?> rows) {
            this.rows = rows;
        }

        Object value(Object cell) {
            if (!(cell instanceof String formula) || !formula.startsWith("=")) {
                return cell;
            }
            String saved = text;
            int savedAt = at;
            text = formula.substring(1).replace(" ", "").toUpperCase();
            at = 0;
            try {
                double result = sum();
                return at == text.length() ? result : "#ERROR!";
            } catch (RuntimeException e) {
                return "#ERROR!";
            } finally {
                text = saved;
                at = savedAt;
            }
        }

        private double sum() {
            double result = product();
            while (at < text.length() && (text.charAt(at) == '+' || text.charAt(at) == '-')) {
                result = text.charAt(at++) == '+' ? result + product() : result - product();
            }
            return result;
        }

        private double product() {
            double result = factor();
            while (at < text.length() && (text.charAt(at) == '*' || text.charAt(at) == '/')) {
                // Division by zero gives an infinite double here, shown as Infinity, where the
                // Sheets API gives #DIV/0!.
                result = text.charAt(at++) == '*' ? result * factor() : result / factor();
            }
            return result;
        }

        private double factor() {
            if (text.charAt(at) == '(') {
                at++;
                double result = sum();
                at++;
                return result;
            }
            if (text.charAt(at) == '-') {
                at++;
                return -factor();
            }
            if (text.startsWith("SUM(", at)) {
                at += 4;
                int[] from = reference();
                at++;
                int[] to = reference();
                at++;
                double result = 0;
                for (int row = from[0]; row <= to[0]; row++) {
                    for (int column = from[1]; column <= to[1]; column++) {
                        result += number(row, column);
                    }
                }
                return result;
            }
            if (Character.isLetter(text.charAt(at))) {
                int[] cell = reference();
                return number(cell[0], cell[1]);
            }
            int start = at;
            while (at < text.length() && (Character.isDigit(text.charAt(at)) || text.charAt(at) == '.')) {
                at++;
            }
            return Double.parseDouble(text.substring(start, at));
        }

        /** A reference such as B12, as 0-based row and column. */
        private int[] reference() {
            int column = 0;
            while (Character.isLetter(text.charAt(at))) {
                column = column * 26 + text.charAt(at++) - 'A' + 1;
            }
            int start = at;
            while (at < text.length() && Character.isDigit(text.charAt(at))) {
                at++;
            }
            return new int[] {Integer.parseInt(text.substring(start, at)) - 1, column - 1};
        }

        private double number(int row, int column) {
            List<?> cells = row < rows.size() ? (List<?>) rows.get(row) : List.of();
            Object value = column < cells.size() ? value(cells.get(column)) : null;
            // Text cells count as 0 even under + - * / in this stub, where the Sheets API gives
            // #VALUE! and only SUM skips text.
            return value instanceof Number number ? number.doubleValue() : 0;
        }
    }
}
