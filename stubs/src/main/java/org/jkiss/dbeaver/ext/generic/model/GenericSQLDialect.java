// Stand-in for the host platform: the dialect of the generic JDBC layer.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public class GenericSQLDialect implements SQLDialect {

    private final Set<String> functions = new TreeSet<>();
    private final String name;

    public GenericSQLDialect() {
        this("Generic", "generic");
    }

    public GenericSQLDialect(String name, String id) {
        // This stub ignores the id, unlike the real dialect.
        this.name = name;
    }

    @Override
    public String getDialectName() {
        return name;
    }

    /** Where catalog names may stand in statements (flags; none here). */
    public int getCatalogUsage() {
        return 0;
    }

    @Override
    public Collection<String> getFunctions() {
        return functions;
    }

    protected void addFunctions(Collection<String> names) {
        functions.addAll(names);
    }

    public boolean supportsAliasInSelect() {
        return false;
    }
}
