// Stand-in for the host platform: a line that begins with the keyword is one control command.
package org.jkiss.dbeaver.model.sql.parser.rules;

import java.util.Locale;

import org.jkiss.dbeaver.model.sql.parser.tokens.SQLControlToken;
import org.jkiss.dbeaver.model.text.parser.TPRule;

public class SQLKeywordLineRule implements TPRule {

    private final String keyword;
    private final SQLControlToken token;

    public SQLKeywordLineRule(String keyword, SQLControlToken token) {
        this.keyword = keyword.toUpperCase(Locale.ROOT);
        this.token = token;
    }

    /**
     * Takes a whole line here; platform rules read a character scanner and return a token.
     */
    @Override
    public Object evaluate(String line) {
        String upper = line.toUpperCase(Locale.ROOT);
        boolean matches = upper.startsWith(keyword)
            && (upper.length() == keyword.length() || Character.isWhitespace(upper.charAt(keyword.length())));
        return matches ? token : null;
    }
}
