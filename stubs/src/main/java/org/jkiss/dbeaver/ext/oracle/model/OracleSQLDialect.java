// Stand-in for the host platform: the Oracle SQL dialect, its keywords and the token sequences its script parser skips.
package org.jkiss.dbeaver.ext.oracle.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCDatabaseMetaData;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCDataSource;
import org.jkiss.dbeaver.model.sql.SQLDialect;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateFactory;
import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateSet;

public class OracleSQLDialect implements SQLDialect {

    private final Set<String> keywords = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private JDBCDataSource dataSource;

    public void initDriverSettings(JDBCSession session, JDBCDataSource dataSource, JDBCDatabaseMetaData metaData) {
        this.dataSource = dataSource;
    }

    public void addSQLKeywords(Collection<String> words) {
        keywords.addAll(words);
    }

    @Override
    public TokenPredicateSet getSkipTokenPredicates() {
        return makeDialectSkipTokenPredicatesImpl(dataSource, new TokenPredicateFactory());
    }

    protected TokenPredicateSet makeDialectSkipTokenPredicatesImpl(JDBCDataSource dataSource, TokenPredicateFactory tt) {
        // This stub gives an empty set, so no token sequence is skipped, unlike the host's Oracle
        // dialect, which returns predicates for Oracle block statements.
        return new TokenPredicateSet();
    }

    @Override
    public String getDialectName() {
        return "Oracle";
    }

    @Override
    public Collection<String> getFunctions() {
        return List.of();
    }
}
