/*
 * Defines the Couchbase query dialect. Identifiers are quoted with backticks, IN lists use square
 * brackets, and limit and offset are keywords. Identifiers may start with an underscore, and the
 * dialect supports no aliases in SELECT or UPDATE and no subqueries. The data source always
 * returns the shared INSTANCE, and filter injection is handed to the generic semantic processor.
 */
package com.renritor.db.couchbase.model;

import com.renritor.model.NoSQLDialect;

import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.parser.SQLSemanticProcessor;
import org.jkiss.utils.Pair;

public class CouchbaseSQLDialect extends NoSQLDialect {

    public final static CouchbaseSQLDialect INSTANCE = new CouchbaseSQLDialect();

    /**
     * A single quote pair in which the backtick both opens and closes, for example `my-bucket`.
     */
    public static final String[][] DEFAULT_IDENTIFIER_QUOTES = {
        {"`", "`"}
    };

    /**
     * IN lists are written with brackets instead of parentheses, for example status IN ["a", "b"].
     */
    public static final Pair<String, String> IN_CLAUSE_PARENTHESES = new Pair<>("[", "]");

    public CouchbaseSQLDialect() {
        super();
        // Added on top of the base dialect's keywords, so both words are recognised as keywords.
        addKeywords(Arrays.asList("limit", "offset"), DBPKeywordType.KEYWORD);
    }

    @NotNull
    @Override
    public Pair<String, String> getInClauseParentheses() {
        return IN_CLAUSE_PARENTHESES;
    }

    @NotNull
    @Override
    public String getDialectId() {
        return "couchbase";
    }

    @NotNull
    @Override
    public String getDialectName()
    {
        return "Couchbase";
    }

    @NotNull
    @Override
    public DBPIdentifierCase storesUnquotedCase()
    {
        return DBPIdentifierCase.MIXED;
    }

    @Override
    public String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter) {
        return SQLSemanticProcessor.injectFiltersToQuery(monitor, dataSource, query, filter);
    }

    @NotNull
    @Override
    public String[][] getIdentifierQuoteStrings() {
        return DEFAULT_IDENTIFIER_QUOTES;
    }

    @Override
    public boolean validIdentifierStart(char c) {
        // Keeps the base rule and also accepts '_', so a name such as _id can start an identifier
        // without quotes.
        return super.validIdentifierStart(c) || c == '_';
    }


    @Override
    public boolean supportsAliasInSelect() {
        return false;
    }

    @Override
    public boolean supportsAliasInUpdate() {
        return false;
    }

    @Override
    public boolean supportsSubqueries() {
        return false;
    }

}
