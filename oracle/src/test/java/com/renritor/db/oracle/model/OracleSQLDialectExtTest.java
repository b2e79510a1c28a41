/*
 * Parses an example script with the Oracle dialect rules extended by OracleDialectRulesExt. It
 * checks that ACCEPT and PAUSE lines, in full and shortened spelling, each become a command of
 * their own, while the SQL between them stays as statements. ACCEPT commands carry their options
 * as parameters; PAUSE commands and SQL statements carry none.
 */
package com.renritor.db.oracle.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renritor.db.oracle.OracleCatalog;
import com.renritor.db.oracle.model.sql.OracleDialectRulesExt;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.oracle.model.OracleDataSource;
import org.jkiss.dbeaver.model.sql.parser.SQLScriptParser;
import org.jkiss.dbeaver.model.sql.parser.SQLScriptParser.Command;
import org.jkiss.dbeaver.model.text.parser.TPRuleProvider;
import org.junit.jupiter.api.Test;

class OracleSQLDialectExtTest {

    /**
     * Every parameter key is this prefix plus the option name, for example PARAMETERS + "variable"
     * holding "region".
     */
    private static final String PARAMETERS = "com.renritor.db.oracle.model.sql.OracleCommandParameters.Accept.";

    @Test
    void splitsAcceptAndPauseLinesFromStatements() throws Exception {
        OracleDataSource dataSource = OracleCatalog.open();
        try {
            // The path is relative, so the test must run with the module directory as working
            // directory.
            List<Command> commands = SQLScriptParser.parseScript(Files.readString(Path.of("../example/sql/oracle-accept.sql")),
                new OracleDialectRulesExt().extendRules(dataSource.getContainer(), TPRuleProvider.RulePosition.INITIAL),
                dataSource.getSQLDialect().getSkipTokenPredicates());
            // The semicolon inside the quoted prompt stays part of the first ACCEPT. The short
            // "acc" line yields only variable and type. The last line, PAUSED_JOBS_REPORT, begins
            // with the same letters as PAUSE but must come out as SQL, not as a pause command.
            assertEquals(List.of(
                new Command("command", "ACCEPT region CHAR FORMAT 'A10' DEFAULT 'EAST' PROMPT 'Region; EAST or WEST: '", Map.of(
                    PARAMETERS + "variable", "region", PARAMETERS + "type", "CHAR", PARAMETERS + "format", "'A10'",
                    PARAMETERS + "default", "'EAST'", PARAMETERS + "prompt", "'Region; EAST or WEST: '")),
                new Command("command", "acc limit num noprompt hide", Map.of(PARAMETERS + "variable", "limit", PARAMETERS + "type", "num")),
                new Command("sql", "SELECT ID, REGION\nFROM SALES.ORDERS\nWHERE REGION = '&region'", Map.of()),
                new Command("pause", "PAUSE Press Enter to go on", Map.of()),
                new Command("sql", "SELECT COUNT(*) FROM SALES.ORDERS", Map.of()),
                new Command("pause", "pau", Map.of()),
                new Command("sql", "PAUSED_JOBS_REPORT", Map.of())), commands);
        } finally {
            // Closed in finally, so a failed assertion still releases the data source.
            dataSource.close();
        }
    }
}
