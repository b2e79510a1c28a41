// Stand-in for the host platform: rewrites a query text (e.g. adds a row limit).
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformer {

    void setParameters(Object... parameters);

    String transformQueryString(String query);
}
