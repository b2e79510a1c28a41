/*
 * Extends the generic data source provider, adding no behavior beyond the parent constructor.
 */
package com.renritor.db.generic;

import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;

public class GenericPRODataSourceProvider extends GenericDataSourceProvider {

    public GenericPRODataSourceProvider() {
        super();
    }


}
