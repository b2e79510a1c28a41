// Stand-in for the host platform: the cache of a container's tables, and of each table's columns.
package org.jkiss.dbeaver.ext.generic.model;

public class GenericTableCache {

    /** Forgets the table's columns, so they are read again. */
    public void clearChildrenCache(GenericTableBase table) {
        table.clearColumns();
    }
}
