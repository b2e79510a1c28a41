/*
 * Base for Couchbase statements bound to a CouchbaseSession, requiring each subclass to report the
 * name of the entity it queries.
 */
package com.renritor.db.couchbase.exec;

import org.jkiss.dbeaver.model.impl.AbstractStatement;

/**
 * Abstract Couchbase statement
 */
public abstract class CouchbaseAbstractStatement extends AbstractStatement<CouchbaseSession> {

    public CouchbaseAbstractStatement(CouchbaseSession session) {
        super(session);
    }

    public abstract String getEntityName();

}
