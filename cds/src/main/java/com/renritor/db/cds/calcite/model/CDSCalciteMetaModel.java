/*
 * Metadata model for the Calcite-backed data source. It supplies a row-limit query transformer and
 * an array value handler, and it creates schemas of the Calcite-specific class.
 */
package com.renritor.db.cds.calcite.model;

import com.renritor.db.cds.calcite.CDSCalciteArrayValueHandler;
import com.renritor.model.cds.model.CDSMetaModel;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformProvider;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformType;
import org.jkiss.dbeaver.model.exec.DBCQueryTransformer;
import org.jkiss.dbeaver.model.impl.sql.QueryTransformerLimit;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CDSCalciteMetaModel extends CDSMetaModel<CDSCalciteSchemaInfo>
        implements DBCQueryTransformProvider, DBDValueHandlerProvider {
    @Override
    public DBCQueryTransformer createQueryTransformer(DBCQueryTransformType type) {
        // Only the result-set limit transform is supported; any other transform type gets null.
        if (type == DBCQueryTransformType.RESULT_SET_LIMIT) {
            return new QueryTransformerLimit(false);
        }
        return null;
    }

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        // Array-kind columns get the shared singleton handler; every other data kind gets null.
        return typedObject.getDataKind() == DBPDataKind.ARRAY ? CDSCalciteArrayValueHandler.INSTANCE : null;
    }

    @Override
    public CDSCalciteSchemaDefault createSchemaImpl(
        GenericDataSource dataSource,
        GenericCatalog catalog,
        String schemaName
    ) throws DBException {
        // The cast requires the data source to be a CDSCalciteDataSource; any other
        // GenericDataSource throws ClassCastException.
        return new CDSCalciteSchemaDefault((CDSCalciteDataSource) dataSource, catalog, schemaName);
    }
}
