package com.renritor.db.sybase.model;

import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.mssql.model.generic.SQLServerGenericProcedure;

/**
 * A SQL Anywhere procedure: its source is the whole CREATE PROCEDURE statement.
 */
public class SybaseProcedure extends SQLServerGenericProcedure {

    /**
     * Adds no behaviour of its own, so everything comes from SQLServerGenericProcedure.
     */
    public SybaseProcedure(GenericStructContainer container, String name) {
        super(container, name);
    }
}
