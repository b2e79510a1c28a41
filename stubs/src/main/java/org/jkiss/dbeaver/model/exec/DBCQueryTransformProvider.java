// Stand-in for the host platform: a data source that gives query transformers.
package org.jkiss.dbeaver.model.exec;

public interface DBCQueryTransformProvider {

    DBCQueryTransformer createQueryTransformer(DBCQueryTransformType type);
}
