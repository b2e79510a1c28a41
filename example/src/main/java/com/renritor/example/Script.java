package com.renritor.example;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.sql.parser.SQLScriptParser;
import org.jkiss.dbeaver.model.text.parser.TPRuleProvider;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

/**
 * {@code script CLASS k=v... [rules=RULES] -- FILE}: splits the script in the file into the commands that the SQL editor
 * would run, by the rules the provider RULES adds and the dialect's skip patterns, and prints them.
 */
final class Script {

    private Script() {
    }

    static void run(Main.Args args) throws Exception {
        DataSourceDescriptor container = Main.container(args);
        DBPDataSource dataSource = container.connect(Main.MONITOR);
        try {
            // Rules are taken from the provider for the INITIAL position, for this container.
            TPRuleProvider rules = (TPRuleProvider) Main.create(args.settings().get("rules"));
            for (SQLScriptParser.Command command : SQLScriptParser.parseScript(Files.readString(Path.of(args.tail())),
                rules.extendRules(container, TPRuleProvider.RulePosition.INITIAL), dataSource.getSQLDialect().getSkipTokenPredicates())) {
                System.out.println("[" + command.type() + "] " + command.text());
                // Only the last two dot-separated parts of each key are printed: "a.b.c.d" gives
                // "c.d". A key with one dot or none is printed whole, because the inner
                // lastIndexOf then returns -1.
                command.parameters().forEach((key, value) ->
                    System.out.println("    " + key.substring(key.lastIndexOf('.', key.lastIndexOf('.') - 1) + 1) + " = " + value));
            }
        } finally {
            // Disconnects even when reading or parsing the file throws.
            container.disconnect();
        }
    }
}
