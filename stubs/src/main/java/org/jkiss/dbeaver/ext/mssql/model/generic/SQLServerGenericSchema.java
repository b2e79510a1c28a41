// Stand-in for the host platform: a SQL Server-like schema, known by its id.
package org.jkiss.dbeaver.ext.mssql.model.generic;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;

public class SQLServerGenericSchema extends GenericSchema {

    private final long schemaId;

    public SQLServerGenericSchema(GenericDataSource dataSource, String name, long schemaId) {
        super(dataSource, name);
        this.schemaId = schemaId;
    }

    public long getSchemaId() {
        return schemaId;
    }
}
