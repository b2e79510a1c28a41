/*
 * Adds SQL parsing rules on top of the inherited Oracle dialect rules. At the INITIAL and
 * PARTITION positions, lines starting with PAU or PAUSE become control commands; every other
 * position gets the parent's rules unchanged.
 */
package com.renritor.db.oracle.model.sql;

import org.jkiss.dbeaver.ext.oracle.sql.OracleDialectRules;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.sql.parser.rules.SQLKeywordLineRule;
import org.jkiss.dbeaver.model.sql.parser.tokens.SQLControlToken;
import org.jkiss.dbeaver.model.text.parser.TPRule;
import org.jkiss.dbeaver.model.text.parser.TPRuleProvider;
import org.jkiss.utils.ArrayUtils;

public class OracleDialectRulesExt extends OracleDialectRules {
    @Override
    public TPRule[] extendRules(DBPDataSourceContainer container, TPRuleProvider.RulePosition position) {
        TPRule[] rules = super.extendRules(container, position);
        if (position == TPRuleProvider.RulePosition.INITIAL || position == TPRuleProvider.RulePosition.PARTITION) {
            // Recognize PAU/PAUSE lines as control commands
            SQLControlToken commandToken = new SQLControlToken("pause");
            // ArrayUtils.add returns a new array with the rule appended, so rules must be
            // reassigned. Both keywords share one control token named "pause".
            rules = ArrayUtils.add(TPRule.class, rules, new SQLKeywordLineRule("PAU", commandToken));
            rules = ArrayUtils.add(TPRule.class, rules, new SQLKeywordLineRule("PAUSE", commandToken));
        }
        return rules;
    }
}
