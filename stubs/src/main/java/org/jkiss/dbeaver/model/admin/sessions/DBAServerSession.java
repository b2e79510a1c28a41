// Stand-in for the host platform: one session (or operation) of a server, as its session manager lists it.
package org.jkiss.dbeaver.model.admin.sessions;

public interface DBAServerSession {

    Object getSessionId();

    /** The statement the session is running, or null. */
    default String getActiveQuery() {
        return null;
    }
}
