// Stand-in for the host platform: rewrites query texts.
package org.jkiss.dbeaver.model.sql.parser;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDDataFilter;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.sql.SQLUtils;

public final class SQLSemanticProcessor {

    private SQLSemanticProcessor() {
    }

    /** The query with the filter's condition and order added at its end. */
    public static String injectFiltersToQuery(DBRProgressMonitor monitor, DBPDataSource dataSource, String query, DBDDataFilter filter) {
        // This only appends, while DBeaver parses the query and merges into its WHERE and ORDER
        // BY.
        StringBuilder result = new StringBuilder(query);
        SQLUtils.appendQueryConditions(dataSource, result, null, filter);
        SQLUtils.appendQueryOrder(dataSource, result, null, filter);
        return result.toString();
    }
}
