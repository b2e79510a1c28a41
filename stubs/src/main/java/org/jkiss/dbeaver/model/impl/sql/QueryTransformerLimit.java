// Stand-in for the host platform: limits a query to one page of rows (offset, count) with LIMIT.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;

public class QueryTransformerLimit implements DBCQueryTransformer {

    private final boolean supportsOffset;
    private Object offset;
    private Object length;

    /** Without OFFSET, the first offset + count rows are fetched. */
    public QueryTransformerLimit(boolean supportsOffset) {
        this.supportsOffset = supportsOffset;
    }

    @Override
    public void setParameters(Object... parameters) {
        offset = parameters[0];
        length = parameters[1];
    }

    @Override
    public String transformQueryString(String query) {
        long first = ((Number) offset).longValue();
        long count = ((Number) length).longValue();
        return query + (supportsOffset ? " LIMIT " + count + " OFFSET " + first : " LIMIT " + (first + count));
    }
}
