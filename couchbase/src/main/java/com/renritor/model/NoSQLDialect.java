/*
 * Keeps a case-insensitive keyword table, which starts with twelve basic SQL words that subclasses
 * extend through addKeywords. It answers the editor's dialect questions with fixed SQL-like
 * defaults: double-quoted identifiers, parenthesised IN lists and upper-case unquoted names. The
 * function list is built from the same table, so any word registered as FUNCTION appears there.
 * The data viewer's filters are injected into a query by DBeaver's SQL semantic processor, and the
 * subclass supplies the dialect id.
 */
package com.renritor.model;

import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.parser.SQLSemanticProcessor;
import org.jkiss.utils.Pair;

/**
 * Base of the query dialect of a NoSQL data source: plain SQL words and quoting, which a
 * subclass changes where its query language differs.
 */
public abstract class NoSQLDialect implements SQLDialect {

    /**
     * The outer array holds a single pair of opening and closing quote.
     */
    private static final String[][] DOUBLE_QUOTES = {{"\"", "\""}};
    private static final Pair<String, String> PARENTHESES = new Pair<>("(", ")");

    /**
     * CASE_INSENSITIVE_ORDER makes lookups ignore case, so getKeywordType("select") finds
     * "SELECT".
     */
    private final TreeMap<String, DBPKeywordType> keywords = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    protected NoSQLDialect() {
        addKeywords(Set.of("SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "ORDER", "BY", "ASC", "DESC", "AS", "NULL"),
            DBPKeywordType.KEYWORD);
    }

    public void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            // Words are stored upper-cased, so getFunctions returns upper-case names; adding a
            // word twice keeps its last type.
            keywords.put(word.toUpperCase(), type);
        }
    }

    /** The type of the word when it is a keyword of the dialect, else null. */
    public DBPKeywordType getKeywordType(String word) {
        return keywords.get(word);
    }

    @NotNull
    public abstract String getDialectId();

    @Override
    public Collection<String> getFunctions() {
        // A TreeSet, so the names come out sorted and unique, and each call builds a new set. For
        // the base dialect it is empty, because all twelve words are registered as KEYWORD.
        Set<String> functions = new TreeSet<>();
        keywords.forEach((word, type) -> {
            if (type == DBPKeywordType.FUNCTION) {
                functions.add(word);
            }
        });
        return functions;
    }

    @NotNull
    public Pair<String, String> getInClauseParentheses() {
        return PARENTHESES;
    }

    @NotNull
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.UPPER;
    }

    /** The query with the filter's condition and order in it. */
    public String addFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter) {
        return SQLSemanticProcessor.injectFiltersToQuery(monitor, dataSource, query, filter);
    }

    @NotNull
    public String[][] getIdentifierQuoteStrings() {
        return DOUBLE_QUOTES;
    }

    public boolean validIdentifierStart(char c) {
        // Only a letter can start an identifier, so a digit or an underscore cannot.
        return Character.isLetter(c);
    }

    public boolean supportsAliasInSelect() {
        return true;
    }

    public boolean supportsAliasInUpdate() {
        return true;
    }

    public boolean supportsSubqueries() {
        return true;
    }
}
