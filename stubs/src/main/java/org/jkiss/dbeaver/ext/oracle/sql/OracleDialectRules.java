// Stand-in for the host platform: the rules that the Oracle SQL editor adds to its parser (none of its own here).
package org.jkiss.dbeaver.ext.oracle.sql;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.text.parser.TPRule;
import org.jkiss.dbeaver.model.text.parser.TPRuleProvider;

public class OracleDialectRules implements TPRuleProvider {

    @Override
    public TPRule[] extendRules(DBPDataSourceContainer container, RulePosition position) {
        return new TPRule[0];
    }
}
