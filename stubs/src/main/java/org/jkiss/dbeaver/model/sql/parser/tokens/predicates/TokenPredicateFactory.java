// Stand-in for the host platform: makes token patterns.
package org.jkiss.dbeaver.model.sql.parser.tokens.predicates;

public class TokenPredicateFactory {

    /** One token equal to one of the words, case aside. */
    public TokenPredicateNode token(String... words) {
        return (tokens, position, captures) -> {
            if (position < tokens.size()) {
                for (String word : words) {
                    if (word.equalsIgnoreCase(tokens.get(position))) {
                        return position + 1;
                    }
                }
            }
            return -1;
        };
    }

    /** Any one token. */
    public TokenPredicateNode any() {
        return (tokens, position, captures) -> position < tokens.size() ? position + 1 : -1;
    }

    public TokenPredicateNode sequence(TokenPredicateNode... nodes) {
        return (tokens, position, captures) -> {
            int next = position;
            for (TokenPredicateNode node : nodes) {
                next = node.match(tokens, next, captures);
                if (next < 0) {
                    return -1;
                }
            }
            return next;
        };
    }

    /** The first of the nodes that matches. */
    public TokenPredicateNode alternative(TokenPredicateNode... nodes) {
        return (tokens, position, captures) -> {
            for (TokenPredicateNode node : nodes) {
                int next = node.match(tokens, position, captures);
                if (next >= 0) {
                    return next;
                }
            }
            return -1;
        };
    }

    /** The nodes in sequence, or nothing. */
    public TokenPredicateNode optional(TokenPredicateNode... nodes) {
        TokenPredicateNode sequence = sequence(nodes);
        return (tokens, position, captures) -> Math.max(position, sequence.match(tokens, position, captures));
    }

    /** What the node matches, kept under the key. */
    public TokenPredicateNode capture(String key, TokenPredicateNode node) {
        return (tokens, position, captures) -> {
            int next = node.match(tokens, position, captures);
            if (next >= 0) {
                captures.put(key, String.join(" ", tokens.subList(position, next)));
            }
            return next;
        };
    }
}
