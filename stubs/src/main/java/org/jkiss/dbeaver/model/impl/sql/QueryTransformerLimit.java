// Stand-in for the host platform: adds a row limit (and offset) to a query text.
package org.jkiss.dbeaver.model.impl.sql;

import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;

public class QueryTransformerLimit implements DBCQueryTransformer {

    private final boolean supportsExtendedLimit;
    private final boolean supportsOffset;
    private Number offset;
    private Number length;

    public QueryTransformerLimit(boolean supportsExtendedLimit) {
        this(supportsExtendedLimit, true);
    }

    public QueryTransformerLimit(boolean supportsExtendedLimit, boolean supportsOffset) {
        this.supportsExtendedLimit = supportsExtendedLimit;
        this.supportsOffset = supportsOffset;
    }

    /** The first row (from 0) and the number of rows. */
    @Override
    public void setParameters(Object... parameters) {
        this.offset = (Number) parameters[0];
        this.length = (Number) parameters[1];
    }

    @Override
    public String transformQueryString(String query) {
        long first = offset.longValue();
        long count = length.longValue();
        if (supportsExtendedLimit) {
            return query + " LIMIT " + first + ", " + count;
        } else if (supportsOffset) {
            return query + " LIMIT " + count + (first > 0 ? " OFFSET " + first : "");
        }
        return query + " LIMIT " + (first + count);
    }
}
