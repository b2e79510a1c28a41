/*
 * Base for Couchbase statements bound to a CBSession; each subclass must report the entity name it
 * targets.
 */
package com.renritor.db.couchbase.exec;

import org.jkiss.dbeaver.model.impl.AbstractStatement;

/**
 * Couchbase Statement
 */
public abstract class CBBaseStatement extends AbstractStatement<CBSession> {

    public CBBaseStatement(CBSession session) {
        super(session);
    }

    public abstract String getEntityName();

}
