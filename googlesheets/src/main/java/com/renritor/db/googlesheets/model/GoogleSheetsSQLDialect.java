/*
 * Generic SQL dialect that reports support for aliases in SELECT lists.
 */
package com.renritor.db.googlesheets.model;

import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;

public class GoogleSheetsSQLDialect extends GenericSQLDialect {
    @Override
    public boolean supportsAliasInSelect() {
        return true;
    }
}
