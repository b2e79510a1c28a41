// Stand-in for the host platform: the SQL dialect of a data source.
package org.jkiss.dbeaver.model.sql;

import java.util.Collection;

import org.jkiss.dbeaver.model.sql.parser.tokens.predicates.TokenPredicateSet;

public interface SQLDialect {

    String getDialectName();

    Collection<String> getFunctions();

    default String getDialectId() {
        return getDialectName();
    }

    /** The token sequences that the script parser takes as a whole command of one line. */
    default TokenPredicateSet getSkipTokenPredicates() {
        return new TokenPredicateSet();
    }
}
