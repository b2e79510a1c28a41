/*
 * Routes every typed object to the shared CBDocumentValueHandler, whatever the data source,
 * preferences or type, so all Couchbase values are handled as JSON documents.
 */
package com.renritor.db.couchbase.data;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDPreferences;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class CBValueHandlerProvider implements DBDValueHandlerProvider {
    @Nullable
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDPreferences preferences, DBSTypedObject typedObject) {
        return CBDocumentValueHandler.INSTANCE;
    }
}
