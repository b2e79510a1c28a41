/*
 * Supplies value handling for Couchbase by always returning the one shared
 * CouchbaseDocumentValueHandler.
 */
package com.renritor.db.couchbase.data;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Data handler provider
 */
public class CouchbaseValueHandlerProvider implements DBDValueHandlerProvider {

    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        // Data source, format settings and typed object are not consulted, so every column gets
        // the same handler.
        return CouchbaseDocumentValueHandler.INSTANCE;
    }
}
