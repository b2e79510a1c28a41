// Stand-in for the host platform: the PostgreSQL dialect.
package org.jkiss.dbeaver.ext.postgresql.model;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public class PostgreDialect implements SQLDialect {

    @Override
    public String getDialectName() {
        return "PostgreSQL";
    }

    @Override
    public Collection<String> getFunctions() {
        return List.of();
    }
}
