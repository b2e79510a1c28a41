// Stand-in for the host platform: the token patterns of a dialect.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TokenPredicateSet {

    private final List<TokenPredicateNode> nodes = new ArrayList<>();

    public void add(TokenPredicateNode node) {
        nodes.add(node);
    }

    /** Whether one of the patterns matches the tokens from the start; its named parts go into captures. */
    public boolean match(List<String> tokens, Map<String, String> captures) {
        for (TokenPredicateNode node : nodes) {
            Map<String, String> found = new LinkedHashMap<>();
            if (node.match(tokens, 0, found) >= 0) {
                captures.putAll(found);
                return true;
            }
        }
        return false;
    }
}
