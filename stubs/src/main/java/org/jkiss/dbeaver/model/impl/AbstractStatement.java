// Stand-in for the host platform: the base of a statement of a session.
package org.jkiss.dbeaver.model.impl;

import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.DBCStatement;

public abstract class AbstractStatement<SESSION extends DBCSession> implements DBCStatement {

    protected final SESSION connection;
    private Object statementSource;

    protected AbstractStatement(SESSION session) {
        this.connection = session;
    }

    @Override
    public SESSION getSession() {
        return connection;
    }

    public Object getStatementSource() {
        return statementSource;
    }

    public void setStatementSource(Object source) {
        this.statementSource = source;
    }
}
