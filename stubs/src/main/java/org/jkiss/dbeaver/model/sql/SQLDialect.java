// Stand-in for the host platform: the SQL dialect of a data source.
package org.jkiss.dbeaver.model.sql;

import java.util.Collection;

public interface SQLDialect {

    String getDialectName();

    Collection<String> getFunctions();

    default String getDialectId() {
        return getDialectName();
    }
}
