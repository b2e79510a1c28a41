// Stand-in for the host platform: rewrites a query, e.g. to fetch one page of its rows.
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformer {

    void setParameters(Object... parameters);

    String transformQueryString(String query);
}
