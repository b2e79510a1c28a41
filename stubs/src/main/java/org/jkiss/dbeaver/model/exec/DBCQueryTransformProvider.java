// Stand-in for the host platform: gives the query rewrites a data source supports.
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformProvider {

    DBCQueryTransformer createQueryTransformer(DBCQueryTransformType type);
}
