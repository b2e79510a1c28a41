// Stand-in for the host platform: a rule of the SQL editor's parser.
package org.jkiss.dbeaver.model.text.parser;

public interface TPRule {

    /** The token the rule makes of the line (its leading blanks removed), or null when it does not apply. */
    Object evaluate(String line);
}
