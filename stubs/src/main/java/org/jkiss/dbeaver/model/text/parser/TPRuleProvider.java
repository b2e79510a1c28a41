// Stand-in for the host platform: adds rules to the SQL editor's parser at a position.
package org.jkiss.dbeaver.model.text.parser;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;

public interface TPRuleProvider {

    enum RulePosition {
        INITIAL, CONTROL, KEYWORDS, PARTITION
    }

    TPRule[] extendRules(DBPDataSourceContainer container, RulePosition position);
}
