// Stand-in for the host platform: a generic schema or catalog that holds tables.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

public interface GenericStructContainer extends DBSObject {

    @Override
    GenericDataSource getDataSource();

    GenericSchema getSchema();

    /** The cache of the container's tables and their columns. */
    default GenericTableCache getTableCache() {
        return new GenericTableCache();
    }
}
