// Stand-in for the host platform: a pattern over the tokens of a command.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.List;
import java.util.Map;

public interface TokenPredicateNode {

    /** Matches the tokens from the position on: the position after the match, or -1; named parts go into captures. */
    int match(List<String> tokens, int position, Map<String, String> captures);
}
