/*
 * Generic SQL dialect named "Neptune" with id "aws_neptune" that reports the maximum catalog usage
 * value.
 */
package com.renritor.db.neptune.model;

import org.jkiss.dbeaver.ext.generic.model.GenericSQLDialect;

public class AWSNeptuneSQLDialect extends GenericSQLDialect {

    AWSNeptuneSQLDialect() {
        super("Neptune", "aws_neptune");
    }

    @Override
    public int getCatalogUsage() {
        return Integer.MAX_VALUE;
    }
}
