// Stand-in for the host platform: splits an SQL editor's script into commands, by the dialect's rules and skip patterns.
package org.jkiss.dbeaver.model.sql.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.sql.parser.tokens.SQLControlToken;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateSet;
import org.jkiss.dbeaver.model.text.parser.TPRule;

public final class SQLScriptParser {

    /** A quoted text, a word, or one other character. */
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|[\\w$#&.:]+|\\S");

    /** One command: its type (a control command's id, "command" for a skipped one, or "sql"), text and named parts. */
    public record Command(String type, String text, Map<String, String> parameters) {
    }

    private SQLScriptParser() {
    }

    /**
     * A line that a rule takes is a control command; a line whose tokens a skip pattern matches is a command of its own;
     * other lines make SQL statements, each ending in ';' at the end of a line or in a line holding only '/'.
     */
    public static List<Command> parseScript(String script, TPRule[] rules, TokenPredicateSet skipPredicates) {
        List<Command> commands = new ArrayList<>();
        StringBuilder statement = new StringBuilder();
        for (String line : script.split("\\R")) {
            String trimmed = line.strip();
            if (statement.isEmpty()) {
                if (trimmed.isEmpty()) {
                    continue;
                }
                Command command = lineCommand(trimmed, rules, skipPredicates);
                if (command != null) {
                    commands.add(command);
                    continue;
                }
            }
            if (trimmed.equals("/")) {
                addStatement(commands, statement.toString());
                statement.setLength(0);
                continue;
            }
            statement.append(statement.isEmpty() ? "" : "\n").append(line);
            if (trimmed.endsWith(";")) {
                // Only a ';' that ends a line ends a statement here, while DBeaver's parser also
                // splits at a ';' inside a line.
                addStatement(commands, statement.substring(0, statement.lastIndexOf(";")));
                statement.setLength(0);
            }
        }
        addStatement(commands, statement.toString());
        return commands;
    }

    private static Command lineCommand(String line, TPRule[] rules, TokenPredicateSet skipPredicates) {
        for (TPRule rule : rules) {
            if (rule.evaluate(line) instanceof SQLControlToken token) {
                return new Command(token.getCommandId(), line, Map.of());
            }
        }
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        Map<String, String> parameters = new LinkedHashMap<>();
        return skipPredicates.match(tokens, parameters) ? new Command("command", line, parameters) : null;
    }

    private static void addStatement(List<Command> commands, String text) {
        if (!text.isBlank()) {
            commands.add(new Command("sql", text.strip(), Map.of()));
        }
    }
}
