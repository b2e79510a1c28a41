// Stand-in for the host platform: a foreign key of a generic table.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.DBPNamedObject;

public class GenericTableForeignKey implements DBPNamedObject {

    private final GenericTableBase table;
    private final String name;

    public GenericTableForeignKey(GenericTableBase table, String name) {
        this.table = table;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
